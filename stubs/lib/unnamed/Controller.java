// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class Controller {
    public boolean active;

    public Host host;

    public ActiveObserver observer;

    public Update pending;

    public SessionNode session;

    public Object scope() {
        return null;
    }

    public void refresh() {
    }

    public void post(Host host, Update update) {
    }
}
