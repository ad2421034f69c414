/*
 * Groups unrelated helpers: a signed piecewise-linear table lookup, lock-free removal of an owner
 * from a shared linked map, typeface creation, socket handoff between pooled connections, and
 * small callbacks chosen by type. Instances carry only an int type that picks what the callback
 * methods do; the static helpers share no state with them. reportResult turns profile-installer
 * result codes into log lines, logging codes 6, 7 and 8 as errors with the passed Throwable.
 * swapOwner retries its compare-and-set until the snapshot it read is still the current one.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zoiot.app.R;

import java.lang.ref.Reference;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Arrays;

public final class MiscUtils implements CallbackHandler, ResultListener, PreferenceSummaryProvider, EventListener {
    public static MiscUtils primaryInstance;
    public static MiscUtils secondaryInstance;
    /**
     * Selects behaviour in logDiagnostic, getBufferSize and reportResult: 21 silences logging and
     * 13 doubles the buffer size from 8 to 16.
     */
    public final int type;

    public MiscUtils(int type) {
        this.type = type;
    }

    /**
     * Maps input through a table of ascending non-negative inputValues to outputValues, working on
     * the magnitude and restoring the sign afterwards. Exact hits return the table value, points
     * between entries are interpolated linearly, and points below the first entry are interpolated
     * from the origin. Example with inputs {1, 2} and outputs {10, 30}: input -1.5 lies halfway
     * between 10 and 30, giving 20, and the sign makes it -20.
     */
    public static final float interpolate(float input, float[] inputValues, float[] outputValues) {
        float absInput = Math.abs(input);
        float s = Math.signum(input);
        int index = Arrays.binarySearch(inputValues, absInput);
        if (index >= 0) {
            return s * outputValues[index];
        }
        // binarySearch returned -(insertion point) - 1, so after the increment its negation is the
        // insertion point, and lowerIndex is the largest entry below absInput, or -1 when absInput
        // is below every entry.
        index++;
        int insertionPoint = -index;
        int lowerIndex = insertionPoint - 1;
        if (lowerIndex >= inputValues.length - 1) {
            // Beyond the table: extrapolate linearly from the last entry
            float lastInput = inputValues[inputValues.length - 1];
            float lastOutput = outputValues[inputValues.length - 1];
            // A zero last input would divide by zero, so 0 is returned; otherwise, with the table
            // above, input 3 gives 30 / 2 * 3 = 45, and the signed input keeps -3 at -45.
            if (lastInput == 0.0F) {
                return 0.0F;
            }
            return lastOutput / lastInput * input;
        }
        float upperOutput;
        float upperInput;
        float lowerInput;
        float lowerOutput;
        // Below the first entry the lower point is the origin; with the table above, input 0.5
        // gives 5.
        if (lowerIndex == -1) {
            upperInput = inputValues[0];
            upperOutput = outputValues[0];
            lowerInput = 0.0F;
            lowerOutput = 0.0F;
        } else {
            lowerInput = inputValues[lowerIndex];
            upperInput = inputValues[insertionPoint];
            lowerOutput = outputValues[lowerIndex];
            upperOutput = outputValues[insertionPoint];
        }
        // Equal neighbours would divide by zero, so fraction becomes 0; the clamp keeps the result
        // between the two outputs.
        float fraction = lowerInput == upperInput ? 0.0F : (absInput - lowerInput) / (upperInput - lowerInput);
        return ((upperOutput - lowerOutput) * Math.max(0.0F, Math.min(1.0F, fraction)) + lowerOutput) * s;
    }

    /**
     * Removes property from the owner map in GlobalState.activeOwners, whose entries also form a
     * doubly linked order through their previous and next values. Each attempt builds a new
     * snapshot and publishes it with compareAndSet, and the loop reads again if another thread
     * changed the snapshot in the meantime. When property is absent, nextState equals last and the
     * loop exits without writing.
     */
    public static final void swapOwner(MiscUtils property) {
        StateRegistry registry = GlobalState.activeOwners;
        StateRegistry current;
        StateSnapshot last;
        StateSnapshot nextState;
        do {
            current = GlobalState.activeOwners;
            last = (StateSnapshot) current.getValue();
            HashTrieMap ownerMap = last.owners;
            MapEntryValue thisOwnerValue = (MapEntryValue) ownerMap.get(property);
            if (thisOwnerValue == null) {
                // Not present, nothing to remove
                nextState = last;
            } else {
                Object prevOwner = thisOwnerValue.previous;
                Object nextOwner = thisOwnerValue.next;
                // Remove the entry for [property] from the map
                MapNode node = ownerMap.root;
                MapNode next = node.remove(property != null ? property.hashCode() : 0, 0, property);
                // A changed root means the key was removed: an emptied trie becomes the shared
                // EMPTY map, otherwise the size drops by one.
                if (node != next) {
                    if (next == null) {
                        ownerMap = HashTrieMap.EMPTY;
                    } else {
                        ownerMap = new HashTrieMap(next, ownerMap.size - 1);
                    }
                }

                // Relink the neighbours of the removed entry
                MapSentinel removalMarker = MapSentinel.END_MARKER;
                // END_MARKER at either end means there is no neighbour to relink; otherwise the
                // predecessor and successor are pointed past the removed entry at each other.
                if (prevOwner != removalMarker) {
                    MapEntryValue prevOwnerValue = (MapEntryValue) ownerMap.get(prevOwner);
                    ownerMap = ownerMap.put(prevOwner, new MapEntryValue(prevOwnerValue.previous, nextOwner));
                }
                if (nextOwner != removalMarker) {
                    MapEntryValue nextOwnerValue = (MapEntryValue) ownerMap.get(nextOwner);
                    ownerMap = ownerMap.put(nextOwner, new MapEntryValue(prevOwner, nextOwnerValue.next));
                }

                // If the removed entry was first, its successor becomes first. prevOwner is reused
                // as the new last: it keeps the removed entry's previous when that entry was last,
                // otherwise it takes the old lastOwner.
                Object first = prevOwner != removalMarker ? last.firstOwner : nextOwner;
                if (nextOwner != removalMarker) {
                    prevOwner = last.lastOwner;
                }
                nextState = new StateSnapshot(first, prevOwner, ownerMap);
            }
        } while (last != nextState && !current.compareAndSet(last, nextState));
    }

    /**
     * Returns Typeface.DEFAULT for a normal-weight, non-italic request with no family name;
     * otherwise it starts from the named family, or the default when the name is null, and applies
     * fontWeight.weight. Only fontStyle 1 means italic.
     */
    public static Typeface createTypeface(String fontFamilyName, TextWeight fontWeight,
            int fontStyle) {
        Typeface typeface;
        if (fontStyle == 0 && CommonUtils.areEqual(fontWeight, TextWeight.NORMAL)
                && (fontFamilyName == null || fontFamilyName.length() == 0)) {
            return Typeface.DEFAULT;
        }
        if (fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, Typeface.NORMAL);
        } else {
            typeface = Typeface.DEFAULT;
        }
        boolean italic = fontStyle == 1;
        return Typeface.create(typeface, fontWeight.weight, italic);
    }

    /**
     * Looks for another pooled connection that can serve address and is multiplexed, then moves
     * the holder's single call reference onto it. The holder must have no exchange and exactly one
     * call on its current connection, or IllegalStateException is thrown. Returns what
     * releaseConnection gave back, or null when no candidate exists.
     */
    public static Socket acquireSocket(ConnectionRegistry pool, TargetAddress address,
            ConnectionHolder holder) {
        for (PooledConnection connection : (ArrayDeque<PooledConnection>) pool.connections) {
            if (connection.isEligible(address, null) && connection.multiplexer != null
                    && connection != holder.currentConnection()) {
                if (holder.exchange != null
                        || ((PooledConnection) holder.connection).calls.size() != 1) {
                    throw new IllegalStateException();
                }

                // The reference is taken before the release and then added to the new connection,
                // so the same call is tracked there.
                Reference reference = ((PooledConnection) holder.connection).calls.get(0);
                Socket releasedSocket = holder.releaseConnection(true, false, false);
                holder.connection = connection;
                connection.calls.add(reference);
                return releasedSocket;
            }
        }
        return null;
    }

    /**
     * Attaches the holder to the first pooled connection eligible for address and route,
     * registering a CallReference tagged with holder.callTag and marking the connection as
     * acquired. The holder must not already have a connection; if none is eligible, it is left
     * unchanged.
     */
    public static void attachToConnection(ConnectionRegistry pool, TargetAddress address,
            ConnectionHolder holder, ConnectionRoute route) {
        for (PooledConnection connection : (ArrayDeque<PooledConnection>) pool.connections) {
            if (connection.isEligible(address, route)) {
                if (holder.connection != null) {
                    throw new IllegalStateException();
                }

                holder.connection = connection;
                holder.connectionAcquired = true;
                connection.calls.add(new CallReference(holder, holder.callTag));
                return;
            }
        }
    }

    private final void emptyDiagnostic() {}

    private final void emptyResult(int code, Object data) {}

    @Override
    public CharSequence provideSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        String str = null;
        // With str null, TextUtils.isEmpty is true and the summary is the not_set text.
        return TextUtils.isEmpty(str) ? listPreference.getContext().getString(R.string.not_set) : str;
    }

    @Override
    public void logDiagnostic() {
        switch (this.type) {
            case 21:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    public int getBufferSize() {
        switch (type) {
            case 13:
                return 16;
            default:
                return 8;
        }
    }

    @Override
    public void reportResult(int code, Object e) {
        switch (this.type) {
            case 21:
                break;
            default:
                String msg;
                switch (code) {
                    case 1:
                        msg = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        msg = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        msg = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        msg = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        msg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        msg = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        msg = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        msg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        // Unknown codes, 9 included, log an empty message at debug level.
                        msg = "";
                        break;
                }
                // For these codes e is cast to Throwable, so callers must pass a Throwable or null
                // there.
                if (code == 6 || code == 7 || code == 8) {
                    Log.e("ProfileInstaller", msg, (Throwable) e);
                } else {
                    Log.d("ProfileInstaller", msg);
                }
                break;
        }
    }

    /**
     * The handler argument is not kept; only type is stored.
     */
    public MiscUtils(CallbackHandler handler, int type) {
        this.type = type;
    }

}
