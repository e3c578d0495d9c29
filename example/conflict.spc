-- every request must be granted at once, which two requests together make impossible
G ((X env.req1 -> X sys.grant1) & (X env.req2 -> X sys.grant2));
