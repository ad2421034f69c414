// Stand-in for AndroidX core/emoji2/appcompat/material internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class MetadataTable extends FlatTable {
}
