/*
 * Builds the series of a JavaFX XYChart from inventory sums. The public generar methods set the
 * axis label, group the data through ObjetoBuilder for the chosen Modo or by hour, and pass the
 * rows to one private generar. That method rebuilds the categories and every series. The fields
 * kindTitle, etiquetas and ignorarTotales are read at that moment, so changing them affects only
 * later calls. The chart is looked up in the container on each use, which is why the label methods
 * work after the chart type changes.
 */
package jalralio.smodulos.util;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import jalralio.seventase.reportes.ObjetoBuilder;
import jalralio.seventase.reportes.SimpleObjetoTiempo;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.fx.util.Enumerators.Grafica;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Llena la gráfica de estadísticas: una serie por inventario y una categoría por periodo.
 */
public class ChartBuilder {

	/**
	 * Formats the point labels and the totals in the series names.
	 */
	private final DecimalFormat format;
	/**
	 * Searched on every call to find the chart currently shown.
	 */
	private final HBox contenedor;
	/**
	 * Used as the name of the series for rows with an empty name.
	 */
	private String kindTitle = "";
	/**
	 * When true, generar attaches a label with the formatted amount to each point.
	 */
	private boolean etiquetas = false;
	/**
	 * Only stored and returned by isPopover.
	 */
	private boolean popover = false;
	/**
	 * When true, series names are left without the total.
	 */
	private boolean ignorarTotales = false;

	public ChartBuilder(ChoiceBox<Grafica> choiceChart, DecimalFormat format, DatePicker inicio, DatePicker fin, SimpleBooleanProperty generar, XYChart<String, Number> chart, NumberAxis numberAxis, CategoryAxis categoryAxis, HBox contenedor) {
		this.format = format;
		this.contenedor = contenedor;
	}

	/**
	 * La gráfica que está ahora en el contenedor (cambia al cambiar el tipo).
	 */
	private XYChart<?, ?> getChart() {
		// Takes the first XYChart in the container. If the container holds none, get() throws
		// NoSuchElementException.
		return (XYChart<?, ?>) contenedor.getChildren().stream().filter(n -> n instanceof XYChart).findFirst().get();
	}

	public void setKindTitle(String titulo) {
		kindTitle = titulo;
		// The series names that carry kindTitle change only on the next call to generar.
		getChart().setTitle(titulo);
	}

	/**
	 * Pone las categorías en el eje y una serie por nombre; el nombre vacío es el del título.
	 */
	private void generar(ArrayList<SimpleObjetoTiempo> filas, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		// Categories are set explicitly, without repeats, in the order of the rows, so the axis
		// keeps the period order from ObjetoBuilder.
		categoryAxis.getCategories().setAll(filas.stream().map(SimpleObjetoTiempo::getPeriodo).distinct().toArray(String[]::new));
		LinkedHashMap<String, Series<String, Number>> series = new LinkedHashMap<>();
		LinkedHashMap<String, Double> totales = new LinkedHashMap<>();
		for (SimpleObjetoTiempo fila : filas) {
			// A list from a single inventory has empty names, so all its rows join one series
			// named by the title.
			String nombre = fila.getNombre().isEmpty() ? kindTitle : fila.getNombre();
			XYChart.Data<String, Number> dato = new XYChart.Data<>(fila.getPeriodo(), fila.getImporte());
			if (etiquetas) {
				Label etiqueta = new Label(format.format(fila.getImporte()));
				// Moves the label 18 px up so it sits above the point instead of on it.
				etiqueta.setTranslateY(-18);
				dato.setNode(new StackPane(etiqueta));
			}
			// A LinkedHashMap keeps the series in the order their names first appear.
			series.computeIfAbsent(nombre, n -> new Series<>()).getData().add(dato);
			totales.merge(nombre, fila.getImporte(), Double::sum);
		}
		// With kindTitle "Ventas" and rows of 15 and 3, the name becomes "Ventas (Total: " +
		// format(18) + ")".
		series.forEach((nombre, serie) -> serie.setName(ignorarTotales ? nombre : nombre + " (Total: " + format.format(totales.get(nombre)) + ")"));
		// Replaces all existing series in one change.
		chartValue.getValue().setAll(series.values());
	}

	public void generarDataTime(ArrayList<DataTime> lista, LocalDate desde, LocalDate hasta, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		// Built with LocalDate.toString, so the label shows the dates in ISO form.
		categoryAxis.setLabel("Horas del " + desde + " al " + hasta);
		generar(ObjetoBuilder.toSimpleObjetoTiempo(lista), chartValue, categoryAxis);
	}

	public void generarDataTimeName(ArrayList<DataNameTime> lista, LocalDate desde, LocalDate hasta, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		categoryAxis.setLabel("Horas del " + desde + " al " + hasta);
		// DataNameTime is a DataTime, so the same conversion applies. Its names give one series
		// each.
		generar(ObjetoBuilder.toSimpleObjetoTiempo(lista), chartValue, categoryAxis);
	}

	/**
	 * Agrupa por el modo dado y pone "Periodo" como nombre del eje.
	 */
	private void generar(List<? extends Data> lista, Modo modo, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		// Every Modo-based chart shares this label; only the hourly charts set their own.
		categoryAxis.setLabel("Periodo");
		generar(ObjetoBuilder.agrupar(lista, modo), chartValue, categoryAxis);
	}

	public void generarAutomaticamente(ArrayList<Data> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		// The Modo comes from the range between the earliest and latest date in the list.
		generar(lista, ObjetoBuilder.getModo(lista), chartValue, categoryAxis);
	}

	public void generarAutomaticamenteName(ArrayList<DataName> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		generar(lista, ObjetoBuilder.getModo(lista), chartValue, categoryAxis);
	}

	public void generarPorDias(ArrayList<Data> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		generar(lista, Modo.DIAS, chartValue, categoryAxis);
	}

	public void generarPorDiasNombres(ArrayList<DataName> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		generar(lista, Modo.DIAS, chartValue, categoryAxis);
	}

	public void generarPorSemanas(ArrayList<Data> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		generar(lista, Modo.SEMANAS, chartValue, categoryAxis);
	}

	/**
	 * Groups by whatever Modo the caller passes, so it also serves bimonthly, quarterly and
	 * half-year charts.
	 */
	public void generarPorMeses(ArrayList<Data> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis, Modo modo) {
		generar(lista, modo, chartValue, categoryAxis);
	}

	public void generarPorMesesNombre(ArrayList<DataName> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis, Modo modo) {
		generar(lista, modo, chartValue, categoryAxis);
	}

	public void generarPorAnios(ArrayList<Data> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		generar(lista, Modo.ANIOS, chartValue, categoryAxis);
	}

	public void generarPorAniosNombres(ArrayList<DataName> lista, ObservableValue<? extends ObservableList<Series<String, Number>>> chartValue, CategoryAxis categoryAxis) {
		generar(lista, Modo.ANIOS, chartValue, categoryAxis);
	}

	/**
	 * Las etiquetas de los puntos de la gráfica.
	 */
	private List<Label> getEtiquetas() {
		// Collects only the labels that generar made: point nodes that are a StackPane whose first
		// child is a Label.
		List<Label> lista = new ArrayList<>();
		getChart().getData().forEach(serie -> serie.getData().forEach(dato -> {
			Node node = dato.getNode();
			if (node instanceof StackPane && !((StackPane) node).getChildren().isEmpty() && ((StackPane) node).getChildren().get(0) instanceof Label) {
				lista.add((Label) ((StackPane) node).getChildren().get(0));
			}
		}));
		return lista;
	}

	/**
	 * Quita las etiquetas de los puntos.
	 */
	public void dropHovers() {
		// Leaves each StackPane in place but empty. Afterwards getEtiquetas finds nothing, so a
		// later collision check does nothing.
		getEtiquetas().forEach(etiqueta -> ((StackPane) etiqueta.getParent()).getChildren().clear());
	}

	/**
	 * Oculta las etiquetas que se enciman con otra ya visible.
	 */
	public void analizeCollisionHover() {
		// CSS and layout are applied first so the labels have their current positions before they
		// are measured. Otherwise freshly added labels could report stale or empty bounds.
		getChart().applyCss();
		getChart().layout();
		List<Bounds> visibles = new ArrayList<>();
		for (Label etiqueta : getEtiquetas()) {
			// Bounds are taken in scene coordinates so labels under different point nodes can be
			// compared with each other.
			Bounds bounds = etiqueta.localToScene(etiqueta.getBoundsInLocal());
			// Works greedily in series order and then point order, and only labels already shown
			// block later ones. If B overlaps A, B is hidden. If C overlaps only B, C stays
			// visible.
			etiqueta.setVisible(visibles.stream().noneMatch(bounds::intersects));
			if (etiqueta.isVisible()) {
				visibles.add(bounds);
			}
		}
	}

	public boolean isEtiquetas() {
		return etiquetas;
	}

	/**
	 * Takes effect on the next generar; points already drawn keep or lack their labels.
	 */
	public void setEtiquetas(boolean etiquetas) {
		this.etiquetas = etiquetas;
	}

	public boolean isPopover() {
		return popover;
	}

	/**
	 * Takes effect on the next generar, when the series names are rebuilt.
	 */
	public void setIgnorarTotales(boolean ignorarTotales) {
		this.ignorarTotales = ignorarTotales;
	}
}
