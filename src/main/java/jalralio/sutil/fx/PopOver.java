package jalralio.sutil.fx;

/**
 * El PopOver de ControlsFX.
 */
public class PopOver extends org.controlsfx.control.PopOver {
}
