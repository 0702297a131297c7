package layout;

/** The contract widget.BaseLayout implements; it declares no members. */
public interface LayoutContract {
}
