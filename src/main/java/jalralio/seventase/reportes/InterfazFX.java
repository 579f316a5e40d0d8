package jalralio.seventase.reportes;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Pane;

import jalralio.sutil.fx.control.Menu;

/**
 * Pantalla JavaFX de un elemento con reportes.
 */
public interface InterfazFX {

	/**
	 * ReportBuilder reaches this interface through getInterfaz and only uses getChartContainer,
	 * for the picture export.
	 */
	Menu getMenu();

	Pane getRoot();

	TabPane getTabPaneContenido();

	SimpleBooleanProperty getProperty();

	boolean isPorMeses();

	/**
	 * El contenedor de la gráfica, del que se toma la imagen.
	 */
	Node getChartContainer();
}
