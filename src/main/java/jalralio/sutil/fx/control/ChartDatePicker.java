/*
 * Holds the start and end date pickers and a generate button. A range of a single day switches a
 * linked mode selector to hours. Each press of the button flips a shared boolean property, and
 * listeners on that property produce the chart.
 */
package jalralio.sutil.fx.control;

import java.time.LocalDate;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Rango de fechas de una gráfica con un botón que pide generarla.
 */
public class ChartDatePicker extends HBox {

	/**
	 * The range opens as the last month up to today.
	 */
	private final DatePicker pickerInicio = new DatePicker(LocalDate.now().minusMonths(1));
	private final DatePicker pickerFin = new DatePicker(LocalDate.now());
	private final Button boton = new Button("Generar");
	private ChoiceBox<Modo> choiceSelector;

	public ChartDatePicker() {
		super(5);
		setAlignment(Pos.CENTER_LEFT);
		pickerInicio.setPrefWidth(125);
		pickerFin.setPrefWidth(125);
		getChildren().addAll(new Label("Del"), pickerInicio, new Label("al"), pickerFin, boton);
		pickerInicio.valueProperty().addListener((o, anterior, fecha) -> seleccionarHoras());
		pickerFin.valueProperty().addListener((o, anterior, fecha) -> seleccionarHoras());
	}

	/**
	 * Un solo día se muestra por horas: elige HORAS en el selector de modo.
	 */
	private void seleccionarHoras() {
		// Does nothing until setChoiceSelector has been called, or while the start picker is
		// empty. An empty end picker never equals a set start date.
		if (choiceSelector != null && getFechaInicial() != null && getFechaInicial().equals(getFechaFinal())) {
			choiceSelector.getSelectionModel().select(Modo.HORAS);
		}
	}

	public LocalDate getFechaInicial() {
		return pickerInicio.getValue();
	}

	public LocalDate getFechaFinal() {
		return pickerFin.getValue();
	}

	public DatePicker getPickerInicio() {
		return pickerInicio;
	}

	public DatePicker getPickerFin() {
		return pickerFin;
	}

	/**
	 * El botón invierte la propiedad; sus listeners generan la gráfica.
	 */
	public void setGenerar(SimpleBooleanProperty generar) {
		// Flipping the value rather than setting it to true makes every press a change, so
		// listeners fire even on repeated presses.
		boton.setOnAction(e -> generar.set(!generar.get()));
	}

	public void setChoiceSelector(ChoiceBox<Modo> choiceSelector) {
		this.choiceSelector = choiceSelector;
	}
}
