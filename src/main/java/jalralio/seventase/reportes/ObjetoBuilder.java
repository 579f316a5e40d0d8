/*
 * Turns lists of period sums into report rows. Each entry gets a period string and a series name,
 * and the amounts for the same pair are added together. The rows feed ExcelBuilder, PDFBuilder and
 * the chart. Every public method uses the one private agrupar, with different key extractors: the
 * Modo period of the date for Data, or the hour period of the time for DataTime. The order of the
 * rows comes from two TreeMaps, so periods and names sort by String order, not by date.
 */
package jalralio.seventase.reportes;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;

import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.util.Enumerators;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Agrupa las sumas por periodo y nombre en las filas de los reportes, la tabla y la gráfica.
 */
public class ObjetoBuilder {

	/**
	 * Crea la fila de un periodo.
	 */
	public interface Fila<T extends SimpleObjetoTiempo> {
		/**
		 * Each period's subclass passes its own constructor here, so one grouping routine makes
		 * rows of any period type.
		 */
		T crear(String periodo, String nombre, double importe);
	}

	/**
	 * Suma los importes por periodo del modo y por nombre; las filas quedan en orden de periodo y
	 * de nombre.
	 */
	public static <T extends SimpleObjetoTiempo> ArrayList<T> agrupar(List<? extends Data> lista, Modo modo, Fila<T> fila) {
		// Enumerators.getPeriodo turns the date into the period's text. Entries whose dates give
		// the same text fall into one period.
		return agrupar(lista, d -> Enumerators.getPeriodo(modo, d.getDate()), Data::getNombre, Data::getMoney, fila);
	}

	/**
	 * Gives plain SimpleObjetoTiempo rows. ChartBuilder uses this because it only needs period,
	 * name and amount.
	 */
	public static ArrayList<SimpleObjetoTiempo> agrupar(List<? extends Data> lista, Modo modo) {
		return agrupar(lista, modo, SimpleObjetoTiempo::new);
	}

	/**
	 * El modo que usa AUTOMATICO para las fechas de la lista: el de ChartEngine.getModo entre la
	 * primera y la última, o SEMANAS con menos de dos fechas.
	 */
	public static Modo getModo(List<? extends Data> lista) {
		// An empty list leaves both ends null. That case falls into the SEMANAS branch below, so
		// ChartEngine.getModo only ever gets two different dates.
		LocalDate primera = lista.stream().map(Data::getDate).min(LocalDate::compareTo).orElse(null);
		LocalDate ultima = lista.stream().map(Data::getDate).max(LocalDate::compareTo).orElse(null);
		return primera == null || primera.equals(ultima) ? Modo.SEMANAS : ChartEngine.getModo(primera, ultima);
	}

	/**
	 * Works for Data and DataTime alike, because the caller supplies all three key and value
	 * extractors.
	 */
	private static <D, T extends SimpleObjetoTiempo> ArrayList<T> agrupar(List<D> lista, Function<D, String> periodo, Function<D, String> nombre, Function<D, Double> importe, Fila<T> fila) {
		TreeMap<String, TreeMap<String, Double>> sumas = new TreeMap<>();
		// The outer map is keyed by period and the inner one by name. merge adds the amounts of
		// duplicates: (P1,"",10), (P1,"",5), (P2,"",3) become P1 → {"" → 15.0} and P2 → {"" →
		// 3.0}.
		lista.forEach(d -> sumas.computeIfAbsent(periodo.apply(d), p -> new TreeMap<>()).merge(nombre.apply(d), importe.apply(d), Double::sum));
		ArrayList<T> filas = new ArrayList<>();
		// The rows follow period order and then name order within each period. The empty name
		// sorts before any other name.
		sumas.forEach((p, nombres) -> nombres.forEach((n, suma) -> filas.add(fila.crear(p, n, suma))));
		return filas;
	}

	/**
	 * Plain Data returns an empty name, so each period gives one row.
	 */
	public static ArrayList<SimpleObjetoSemanal> getSemanas(ArrayList<Data> lista) {
		return agrupar(lista, Modo.SEMANAS, SimpleObjetoSemanal::new);
	}

	/**
	 * DataName returns its own name, so each period gives one row per name.
	 */
	public static ArrayList<SimpleObjetoSemanal> getSemanasConNombre(ArrayList<DataName> lista) {
		return agrupar(lista, Modo.SEMANAS, SimpleObjetoSemanal::new);
	}

	public static ArrayList<SimpleObjetoMensual> getMeses(ArrayList<Data> lista) {
		return agrupar(lista, Modo.MESES, SimpleObjetoMensual::new);
	}

	public static ArrayList<SimpleObjetoMensual> getMesesConNombre(ArrayList<DataName> lista) {
		return agrupar(lista, Modo.MESES, SimpleObjetoMensual::new);
	}

	public static ArrayList<SimpleObjetoBimestral> getBimestres(ArrayList<Data> lista) {
		return agrupar(lista, Modo.BIMESTRES, SimpleObjetoBimestral::new);
	}

	public static ArrayList<SimpleObjetoBimestral> getBimestresConNombre(ArrayList<DataName> lista) {
		return agrupar(lista, Modo.BIMESTRES, SimpleObjetoBimestral::new);
	}

	public static ArrayList<SimpleObjetoTrimestral> getTrimestres(ArrayList<Data> lista) {
		return agrupar(lista, Modo.TRIMESTRES, SimpleObjetoTrimestral::new);
	}

	public static ArrayList<SimpleObjetoTrimestral> getTrimestresConNombre(ArrayList<DataName> lista) {
		return agrupar(lista, Modo.TRIMESTRES, SimpleObjetoTrimestral::new);
	}

	public static ArrayList<SimpleObjetoSemestral> getSemestres(ArrayList<Data> lista) {
		return agrupar(lista, Modo.SEMESTRES, SimpleObjetoSemestral::new);
	}

	public static ArrayList<SimpleObjetoSemestral> getSemestresConNombre(ArrayList<DataName> lista) {
		return agrupar(lista, Modo.SEMESTRES, SimpleObjetoSemestral::new);
	}

	/**
	 * Una fila por hora del día.
	 */
	public static ArrayList<SimpleObjetoTiempo> toSimpleObjetoTiempo(List<? extends DataTime> lista) {
		// DataNameTime extends DataTime, so the names it returns also split the rows per series
		// here.
		return agrupar(lista, d -> Enumerators.getPeriodo(Modo.HORAS, d.getTime()), DataTime::getNombre, DataTime::getMoney, SimpleObjetoTiempo::new);
	}

	public static ArrayList<SimpleObjetoTiempo> toSimpleObjetoTiempoName(ArrayList<DataNameTime> lista) {
		// Same result as toSimpleObjetoTiempo; the separate method only fixes the parameter type.
		return toSimpleObjetoTiempo(lista);
	}
}
