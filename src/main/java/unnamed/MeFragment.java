package unnamed;

/** The Me tab: an empty page. */
public final class MeFragment extends BaseFragment {
}
