/*
 * Turns the statistics lists into rows of the table. setTableCalculator builds the three columns.
 * Each generar method groups its list through ObjetoBuilder, either per hour with
 * toSimpleObjetoTiempo or per period with agrupar. It then passes the rows to llenar, which
 * replaces the items while the selection listener is detached.
 */
package jalralio.smodulos.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import jalralio.seventase.reportes.ObjetoBuilder;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.fx.interfaces.TableViewData;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Llena la tabla de estadísticas con las sumas agrupadas como en la gráfica.
 */
public class TableBuilder {

	/**
	 * Listener de la selección de la tabla: muestra la fila elegida.
	 */
	public static ChangeListener<TableViewData> getChangeListener() {
		// The new value is null when nothing is selected, so the row is read only after that
		// check.
		return (observable, anterior, fila) -> {
			if (fila != null) {
				System.out.println("Seleccionado: " + fila.getPeriodo() + " " + fila.getNombre() + " " + fila.getImporte());
			}
		};
	}

	/**
	 * Crea las columnas Periodo, Nombre e Importe; el importe con el formato dado.
	 */
	public static void setTableCalculator(TableView<TableViewData> tabla, DecimalFormat format) {
		TableColumn<TableViewData, String> periodo = new TableColumn<>("Periodo");
		periodo.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(c.getValue().getPeriodo()));
		TableColumn<TableViewData, String> nombre = new TableColumn<>("Nombre");
		nombre.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(c.getValue().getNombre()));
		TableColumn<TableViewData, String> importe = new TableColumn<>("Importe");
		// Only the amount goes through the DecimalFormat, so the cell shows formatted text with
		// the format's rounding and symbols.
		importe.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(format.format(c.getValue().getImporte())));
		// setAll replaces any earlier columns, so calling this again on the same table does not
		// add a second set.
		tabla.getColumns().setAll(List.of(periodo, nombre, importe));
		tabla.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	}

	/**
	 * Pone las filas en la tabla sin el listener de selección mientras se llena.
	 */
	private static void llenar(ArrayList<? extends TableViewData> filas, TableView<TableViewData> tabla, ChangeListener<TableViewData> change) {
		// The listener is detached so that replacing the items does not report selection changes
		// to it. The same instance is removed before it is added, so repeated fills never register
		// it twice, and removing one that was never added does nothing.
		tabla.getSelectionModel().selectedItemProperty().removeListener(change);
		tabla.getItems().setAll(filas);
		tabla.getSelectionModel().selectedItemProperty().addListener(change);
	}

	/**
	 * Rows are the amounts summed per hour of day, so 1 at 09:00 and 4 at 09:30 give one 09:00 row
	 * of 5.
	 */
	public static void generarDataTime(ArrayList<DataTime> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.toSimpleObjetoTiempo(lista), tabla, change);
	}

	public static void generarDataTimeName(ArrayList<DataNameTime> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.toSimpleObjetoTiempo(lista), tabla, change);
	}

	/**
	 * The mode is picked from the span of the list's dates, so data from 2024-01-01 to 2026-03-01,
	 * 790 days apart, is grouped by quarters.
	 */
	public static void generarAutomaticamente(ArrayList<Data> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.agrupar(lista, ObjetoBuilder.getModo(lista)), tabla, change);
	}

	public static void generarAutomaticamenteName(ArrayList<DataName> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.agrupar(lista, ObjetoBuilder.getModo(lista)), tabla, change);
	}

	/**
	 * Grouping is fixed by day, giving one row per date, and per name as well in the Nombre
	 * variant.
	 */
	public static void generarPorDias(ArrayList<Data> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.agrupar(lista, Modo.DIAS), tabla, change);
	}

	public static void generarPorDiasNombre(ArrayList<DataName> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.agrupar(lista, Modo.DIAS), tabla, change);
	}

	/**
	 * The mode comes from the caller, so this method also serves bimesters, quarters and
	 * semesters, not only months.
	 */
	public static void generarPorMeses(ArrayList<Data> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change, Modo modo) {
		llenar(ObjetoBuilder.agrupar(lista, modo), tabla, change);
	}

	public static void generarPorMesesNombre(ArrayList<DataName> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change, Modo modo) {
		llenar(ObjetoBuilder.agrupar(lista, modo), tabla, change);
	}

	public static void generarPorAnios(ArrayList<Data> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.agrupar(lista, Modo.ANIOS), tabla, change);
	}

	public static void generarPorAniosNombre(ArrayList<DataName> lista, TableView<TableViewData> tabla, DecimalFormat format, ChangeListener<TableViewData> change) {
		llenar(ObjetoBuilder.agrupar(lista, Modo.ANIOS), tabla, change);
	}
}
