// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class StateFactoryBase {
    public State createState() {
        return null;
    }

    public void updateState(State state) {
    }

    public void applyState(State state) {
    }
}
