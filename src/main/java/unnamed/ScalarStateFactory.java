/*
 * Creates and refreshes ScalarState objects bound to one StateSource, always with scale 1.
 * Equality and hashing use only the source, compared by identity, so factories for the same source
 * are interchangeable.
 */
package unnamed;

final class ScalarStateFactory extends StateFactoryBase {
  public final StateSource source;

  public ScalarStateFactory(StateSource source) {
    this.source = source;
  }

  @Override public final State createState() {
    ScalarState state = new ScalarState();
    state.source = this.source;
    state.scale = 1.0F;
    return state;
  }

  @Override public final void applyState(State states) {
    ScalarState state = (ScalarState) states;
    state.source = this.source;
    state.scale = 1.0F;
  }

  @Override public final boolean equals(Object o) {
    return this == o ||
        (o instanceof ScalarStateFactory && source == ((ScalarStateFactory) o).source);
  }

  @Override public final int hashCode() {
    return 31 * source.hashCode() + Float.hashCode(1.0F);
  }
}
