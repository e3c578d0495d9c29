-- the arbiter starts with no grant, never grants both at once, and answers every request
!sys.grant1 & !sys.grant2;
G !(sys.grant1 & sys.grant2);
G (env.req1 -> F sys.grant1);
G (env.req2 -> F sys.grant2);
