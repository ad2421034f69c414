// Stand-in for Compose / RecyclerView internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface State {
}
