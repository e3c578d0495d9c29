-- the environment starts with no request
!env.req1 & !env.req2;
