package jalralio.sutil.fx.util;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

/**
 * Utilidades de JavaFX.
 */
public class ToolsFX {

	/**
	 * Ancla el nodo a los cuatro lados de su AnchorPane con la distancia dada.
	 */
	public static void setAnchors(Node node, Double distancia) {
		// A null distance removes the anchors.
		AnchorPane.setTopAnchor(node, distancia);
		AnchorPane.setRightAnchor(node, distancia);
		AnchorPane.setBottomAnchor(node, distancia);
		AnchorPane.setLeftAnchor(node, distancia);
	}
}
