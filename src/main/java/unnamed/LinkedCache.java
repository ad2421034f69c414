/*
 * A cache whose entries sit in a LinkedHashMap, so iterating them follows insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class LinkedCache extends AbstractCache {

  public final LinkedHashMap entries;

  public LinkedCache() {
    entries = new LinkedHashMap();
  }

}
