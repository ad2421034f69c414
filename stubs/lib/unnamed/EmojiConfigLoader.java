// Stand-in for emoji2 font-loader internals (run at app start by DispatchTask case 3, which finds no font provider and fails quietly): only the members it uses.
package unnamed;

public final class EmojiConfigLoader {
    public Object context;
}
