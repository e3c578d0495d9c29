package net.briletix.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.lib.FixPoint;

import java.util.Stack;
import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.enumerate.EnumStrategyImpl;
import net.briletix.core.strategy.enumerate.SimpleJavaDebStateDecorator;
import net.briletix.core.strategy.enumerate.SimpleTextAutomataDecorator;
import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

/**
 * The Rabin game manager implements the Rabin algorithm for games
 * This game contains another memory structure.
 */
public class RabinGame extends AbstractTwoPlayersGame{
	
	/** the G, Phi, M memory of the algorithm */
	private RabinMemory mem; 
	
	/**
	 * Construct a new Rabin game solely from SMV modules of system and environment.
	 * 
	 * @param env
	 *            the <code>SMVModule</code> that models the assumptions (the
	 *            environment part of the game).
	 * @param sys
	 *            the <code>SMVModule</code> that models the guarantees (the
	 *            system part of the game).
	 * @throws AbstractGamesException
	 *             if the game is not constructed well.
	 */
	public RabinGame(SMVModule env, SMVModule sys) throws AbstractGamesException {
		super(env,sys,RabinStrategyType.NON); //set a default strategy  
	}
	
	/**
	 * This is a java object representing the rank of each state according the rabin algorithm.
	 * This is actually both a list the G structure, and a list of the Phi structure.
	 * The <code>M</code> structure is implicitly saved in the Phi structure. 
	 * 
	 *
	 */
	public class RabinMemory  {
		
		private Vector<BDD> zMem = new Vector<BDD>();
		private Vector< Vector< Vector<BDD> > > xMem = new Vector< Vector< Vector<BDD> > >();
	
		public int sizeZ(){
			return zMem.size();
		}
		
		public int sizeX(int cz, int k){
			return xMem.get(cz).get(k).size();
		}
		
		public boolean addZ(BDD z){
			return zMem.add(z);
		}
		
		public BDD getZ(int zi){
			return zMem.get(zi);
		}
		
		public BDD getX(int zi, int cy, int xi){
			return xMem.get(zi).get(cy).get(xi);
		}
		
		public void addXLayer(int width){
			Vector<Vector<BDD>> layer = new Vector<Vector<BDD>>(); 
			for (int i = 0; i < width ; ++i)
				layer.add(new Vector<BDD>());
			xMem.add(layer);
		}
		
		/** empties every X list of the last layer, keeping the layer itself */
		public void clearXLayer(){
			Vector<Vector<BDD>> layer = xMem.lastElement();
			for (int i = 0; i < layer.size() ; ++i)
				layer.get(i).clear();
		}
		
		public boolean addX(int k, BDD x){
			return xMem.lastElement().get(k).add(x);
		}
		
		public int getZRank(BDD s) {
			for (int i = 0; i < zMem.size() ; ++i){
				// Z entries only grow, so the first match is the lowest Z rank of s.
				if (!zMem.get(i).and(s).isZero()) return i;
			}
			throw new NullPointerException("the following state is not in the Z memery (is it winning for the environment?)\n"+ (Env.toNiceSignleLineString(s)));
		}
		
		public int getXRank(int zRank, int k, BDD s) {
			Vector<BDD> relevantMem = xMem.get(zRank).get(k);
			for (int i = 0; i < relevantMem.size(); ++ i){
				// X iterates only grow, so the first match is the lowest X rank of s.
				if (!relevantMem.get(i).and(s).isZero()) return i;
			}
			throw new NullPointerException("the following state is not in the the X memery (something is wrong... )\n"+ (Env.toNiceSignleLineString(s)));
		}
		
	}
	
	/**
	 * Compute the winning states in the current game: z collects the states the environment
	 * wins from.
	 * 
	 * @return The winning states for the system. 
	 */
	@Override
	public BDD initializeGame() {
		BDD z, y, pre;
		this.mem = new RabinMemory();
		
		z = Env.FALSE();

		// loop until Z reaches a fixpoint
	
		FixPoint<BDD> iterZ = new FixPoint<BDD>();
		while (iterZ.advance(z)) {
			
			for (int j = 0; j < sys.justiceNum() ; ++j){
				// One X layer is added per system justice, just as one Z entry is added at the end
				// of that pass, so X layer i always belongs to Z entry i.
				mem.addXLayer(env.justiceNum());
				BDD nextZ = controlStates(z);
				BDD notJj = sys.justiceAt(j).not();
				
				y = Env.TRUE();
				
				// loop until Y converges
				FixPoint<BDD> iterY = new FixPoint<BDD>();
				while (iterY.advance(y)) {
					// X lists are emptied on every Y round, so the layer keeps only the X chains
					// of the last Y iteration, which are the ones getXRank reads.
					mem.clearXLayer();
					BDD nextYandNotJj = controlStates(y).and(notJj);
					// y is rebuilt as the intersection of the X fixpoints over all environment
					// justices; with no environment justice it stays TRUE.
					y = Env.TRUE();
					
					for (int i = 0; i < env.justiceNum(); ++i){
						pre = nextZ.or(env.justiceAt(i).and(nextYandNotJj));
						
						BDD x = Env.FALSE();
						
						// loop until X converges
						FixPoint<BDD> iterX = new FixPoint<BDD>();
						while (iterX.advance(x)) {
							
							x = pre.or(notJj.and(controlStates(x)));
							// Each X iterate is appended, and the iterates grow from FALSE, so the
							// list index a state is first found at is its X rank.
							mem.addX(i, x);
						}
						
						y = y.and(x);
					}

				}
				
				z = z.or(y);
				mem.addZ(z);
				
				// z only grows by or, so equality with entry sizeZ()-justiceNum()-1, a full round of
				// system justices back, means that round left z as it was. For example, with 2 system
				// justices and 4 entries, index 3 is compared with index 1.
				if ((mem.sizeZ() > sys.justiceNum()) && z.equals(mem.getZ(mem.sizeZ()- sys.justiceNum() - 1))){
					return z.not(); //found some winning strategy that is no worth dividing more ...
				}
				
			}
		}

		// Z holds the states the environment wins from, so the system wins on its complement.
		return z.not();
	}
	
	/**
	 * Computes the CPre of a set of environment states
	 * (for each environment state in the given set, exists a system evolution
	 * that leads to a <code>to</code> state.
	 */
	private BDD controlStates(BDD to) {
		BDDVarSet sys_prime, env_prime;
		BDD exy;

		sys_prime = sys.modulePrimeVars();
		env_prime = env.modulePrimeVars();

		// forall x. exist y.
		exy = sys.trans().imp(Env.prime(to)).forAll(sys_prime);

		return env.trans().and(exy).exist(env_prime);
	}
	
	/* 
	 * create a new strategy based on the Rabin-algrotihm memories. works only for type Rabin 
	 */
	@Override
    protected EnumStrategyI calculateNewStrategy(AbstractStrategyType kind, BDD ini, BDD restricting_expr) throws AbstractGamesException{
    	// Only Rabin strategy kinds are built here; any other kind gets null.
    	if (!(kind instanceof RabinStrategyType)) return null;
    	Stack<EnumStateI> st_stack = new Stack<EnumStateI>();
    	EnumStrategyI aut= EnumStrategyImpl.build_default_automata(kind,ini);
    	
		// we need to add states that are permitted for any play history.
		// some of them may be ruled out later, depends on the search alg.
		//add initial state options. 

		BDD.BDDIterator iter = ini.iterator(this.allUnprime());
		
		while (iter.hasNext()) {
			BDD st = iter.nextBDD();
			// getZRank throws if an initial state lies outside every Z entry.
			int iniZ = mem.getZRank(st);
			// Initial states always start aiming at environment justice 0.
			int iniK = 0;
			int iniX = mem.getXRank(iniZ, iniK, st);
			
			RabinRankInfo iniR = new RabinRankInfo(iniZ,iniK,iniX);
			
			EnumStateI init = aut.getState(st, iniR);
			st_stack.push(init);
		}

		try {
			// This is a depth-first worklist. It ends only when getSysStepsToEnvChoice stops
			// yielding states, because only non-null results of addSuccessorState are pushed.
			while (!st_stack.isEmpty()){
				//get the last state
				EnumStateI front_of_stack = st_stack.pop();
				
				//add all successor options for this state.
				st_stack.addAll(this.getSysStepsToEnvChoice(aut, front_of_stack, restricting_expr));
			}

		} catch (AbstractGamesException e) {
			// On failure the automaton built so far is not a strategy, so the error goes on to
			// the caller.
			System.err.println("failed generating counter strategy");
			e.printStackTrace();
			throw e;
		}
		
		return aut;
    }

	
	private BDDVarSet envUnprime(){
		return env.moduleUnprimeVars();
	}
	

	private BDDVarSet allUnprime(){
		return (sys.moduleUnprimeVars()).union(env.moduleUnprimeVars());
	}
	
	/**
	 * Calculate the winning response for the system.
	 * 
	 * @param mon_expr
	 *            the expression that should be monitoring.
	 * @return the strategy states that are possible as successors from the current state.
	 * @throws AbstractGamesException
	 */
	private Vector<EnumStateI> getSysStepsToEnvChoice(EnumStrategyI aut, EnumStateI state, BDD mon_expr)
			throws AbstractGamesException {
		// Gather info about the current state
		if (!(state.get_rank_info() instanceof RabinRankInfo)) throw new GamesEvaluationException("cannot build rabin automata for"
				+ "streett state");
		RabinRankInfo rri = (RabinRankInfo)state.get_rank_info();
		
		Vector<EnumStateI> ret = null;
		
		BDD envSuccs = env.succ(state.getData());
		BDD bestSuccs = Env.FALSE(); 
		// Kinds are ranked 1 best to 3 worst, and -1 is rejected. Starting at 4 lets any
		// acceptable kind replace it, kind 1 returns at once, and 4 left at the end means no
		// environment choice was acceptable.
		int bestKind = 4; //we aim to get the z-discrease
		
		BDD.BDDIterator iter = envSuccs.iterator(this.envUnprime());
		while(iter.hasNext()){
			BDD envSucc = (BDD) iter.next();
			BDD sysSuccs = (sys.succ(state.getData())).and(envSucc);
			// Environment choices from which some system response reaches a player2_winning state
			// are skipped.
			if (!(sysSuccs.and(player2_winning)).isZero()) continue; //unfortunately goes to a losing state for 2
			
			sysSuccs = sysSuccs.and(mon_expr);		//monitoring expression
			
			
			// the rabin succ will be with the Phi member with best rank 
			// or with a best Z member (which will decide on a case base
			
			int kind = this.getBestKind(state,rri,sysSuccs,mon_expr);
			if (kind == -1) continue;
			if (kind == 1) return this.calcResponses(aut,state,rri,sysSuccs,kind,mon_expr);
			if (kind < bestKind) {
				bestKind = kind;
				bestSuccs = sysSuccs;
			}
			

		}
		if (bestKind == 4){
			throw new GamesEvaluationException("No environment successor found from state "
					+ state.getData().toString());
		}
		
		ret = this.calcResponses(aut,state,rri,bestSuccs,bestKind,mon_expr);
		
		if (ret == null) {
			throw new GamesEvaluationException("No environment successor found from state "
					+ state.getData().toString());
		}
		return ret;
	}
	
	private int getBestKind(EnumStateI state, RabinRankInfo rri, BDD succs, BDD monitoring_expr){
		int ret_kind = 1;
		BDD.BDDIterator iter = succs.iterator(this.allUnprime());
		while(iter.hasNext()){
			BDD cand = iter.nextBDD();
			if (cand.and(monitoring_expr).isZero()) continue; //remove states that won't be monitored
			int nextZ = mem.getZRank(cand);
			
			// A single successor that raises the Z rank rules out the whole environment choice.
			if (nextZ > rri.get_row_count()) return -1; //not allowed at all
			
			if (nextZ < rri.get_row_count()) continue; //always a good option
			
			//at the same Z as we started
			//at least now its a go-for option, we aim to get to the same Z row.
			if (rri.get_env_goal_count() == 0) {
				// Once ret_kind is 3 it stays 3. Kind 2 is recorded only while nothing has needed
				// the X check.
				if(ret_kind<=2) ret_kind=2;
				continue; //may consider this one as the one to go to if nothing else exist 
			}//not needed to consider Phi... (in this or next Z. as long as we stay in this Z.
			
			int nextK = rri.get_env_goal();
			int nextX = mem.getXRank(nextZ, nextK, cand);
			// Staying in the same Z is accepted only if the X rank goes strictly below
			// get_env_goal_count().
			if (nextX >= rri.get_env_goal_count()) return -1; //we need the system to go X up...
			ret_kind = 3;	//this is an OK state
			
		}
		
		return ret_kind;
	}
	
	private Vector<EnumStateI> calcResponses(EnumStrategyI aut, EnumStateI state, RabinRankInfo rri, BDD succs, int kind, BDD monitoring_expr) throws AbstractGamesException{
		Vector<EnumStateI> ret = new Vector<EnumStateI>();
		BDD.BDDIterator iter = succs.iterator(this.allUnprime());
		while(iter.hasNext()){
			BDD cand = iter.nextBDD();
			
			if (cand.and(monitoring_expr).isZero()) continue; //remove states that won't be monitored
			int nextZ = mem.getZRank(cand);
			
			if (nextZ > rri.get_row_count()) {
				// null rejects the whole choice; the caller then throws.
				return null; //not allowed at all
			}
			
			if (nextZ < rri.get_row_count()){ //always a good option
				// Moving to a lower Z restarts the environment goal at 0.
				int nextK = 0;
				int nextX = mem.getXRank(nextZ, nextK, cand);
				RabinRankInfo nextR = new RabinRankInfo(nextZ,nextK,nextX);
				EnumStateI newSt = aut.addSuccessorState(state, cand, nextR);
				if (newSt != null) ret.add(newSt);
				continue;
			}
			
			//at the same Z as we started
			//at least now its a go-for option, we aim to get to the same Z row.
			if (kind <= 1) return null;
			
			if (rri.get_env_goal_count() == 0){
				// The goal cycles through the environment justices. With 3 justices, goal 2 goes
				// to 0. Zero justices makes the modulo throw ArithmeticException.
				int nextK = (rri.get_env_goal()+1)%env.justiceNum(); //just go for the next..
				int nextX = mem.getXRank(nextZ, nextK, cand);
				RabinRankInfo nextR = new RabinRankInfo(nextZ,nextK,nextX);
				EnumStateI newSt = aut.addSuccessorState(state, cand, nextR);
				if (newSt != null) ret.add(newSt);
				continue; 
			}//not needed to consider Phi... (in this or next Z. as long as we stay in this Z.
			// Kind 2 allows same-Z successors only where the goal count is 0.
			if (kind <= 2) return null;
			
			int nextK = rri.get_env_goal();
			int nextX = mem.getXRank(nextZ, nextK, cand);
			if (nextX >= rri.get_env_goal_count()) return null;//we need the system to go X up...
			
			RabinRankInfo nextR = new RabinRankInfo(nextZ,nextK,nextX);
			
			EnumStateI newSt = aut.addSuccessorState(state, cand, nextR);
			if (newSt != null) ret.add(newSt);
		}
		return ret;
	}

    
	/**
	 * Adds the textual decorators (title, BDD term, transitions or successors,
	 * and optionally safeties) to the given automaton.
	 * 
	 * @param aut
	 * @param ini
	 * @param monitoring_expr
	 * @param additives
	 * @param safeties
	 */
	@Override
    public void textualDecoration(SimpleTextAutomataDecorator aut, BDD ini, BDD monitoring_expr,
            Vector<ParsingCodeLocator> additives, Vector<ParsingCodeLocator> safeties)  {

            aut.addTextStateTitleDecorator();
            aut.addTextStateBDDTermDecorator();
            
    		// Transition code decorators replace the plain successor decorator; only one of the
    		// two is added.
    		if (print_transitions_code) {
    			for (ParsingCodeLocator trans : additives) {
    				if(trans != null)
    					{aut.addTextStateTransDecorator(trans,show_description);}
    			}            
    		} else {
    				aut.addTextStateSuccDecorator();
    		}
    		
    		if (print_safeties) {
    			BDD all_safeties = Env.FALSE();
    			for (ParsingCodeLocator safe : safeties) {
    				if(safe != null)
    				{
    					aut.addTextStateSafetyDecorator(safe,monitoring_expr,show_description); //need to see safe is satisfied from the right set...
    					all_safeties = (all_safeties.or(safe.get_BDD()));
    				}
    			}
    		}
    }

	
	/** Creating a new strategy state with standard java implementation */
	@Override
    protected EnumStateI javaDecorator(){
		return new SimpleJavaDebStateDecorator();
	}
	
}
