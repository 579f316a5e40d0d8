/*
 * Builds a vertical panel with a title label followed by four check boxes. It attaches no
 * listeners of its own, so any effect of the boxes comes from whatever is attached to the objects
 * its getters return.
 */
package jalralio.sutil.fx.control;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import jalralio.seventase.reportes.InterfazFX;

/**
 * Menú de configuración que se muestra junto a la gráfica.
 */
public class Menu extends VBox {

	private final CheckBox checkBoxLabels = new CheckBox("Etiquetas");
	private final CheckBox checkBoxValores = new CheckBox("Valores");
	private final CheckBox checkBoxAnimaciones = new CheckBox("Animaciones");
	private final CheckBox checkBoxTotales = new CheckBox("Ignorar totales");

	public Menu(InterfazFX interfaz) {
		// Children are spaced 10 apart, and the title goes first through the constructor.
		super(10, new Label("Configuración"));
		getChildren().addAll(checkBoxLabels, checkBoxValores, checkBoxAnimaciones, checkBoxTotales);
		setPadding(new Insets(10));
		setMinWidth(150);
	}

	public CheckBox getCheckBoxLabels() {
		return checkBoxLabels;
	}

	public CheckBox getCheckBoxValores() {
		return checkBoxValores;
	}

	public CheckBox getCheckBoxAnimaciones() {
		return checkBoxAnimaciones;
	}

	public CheckBox getCheckBoxTotales() {
		return checkBoxTotales;
	}
}
