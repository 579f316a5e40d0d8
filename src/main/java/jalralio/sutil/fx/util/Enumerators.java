package jalralio.sutil.fx.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.Temporal;

/**
 * Enumeraciones de las estadísticas y el periodo al que pertenece una fecha en cada modo.
 */
public class Enumerators {

	public enum Inventario {
		INVENTARIO_VENTA("Inventario Venta"),
		INVENTARIO_COMPRA("Inventario Compra"),
		INVENTARIO_VENTACOMPRA("Inventario Venta / Compra");

		private final String titulo;

		Inventario(String titulo) {
			this.titulo = titulo;
		}

		@Override
		public String toString() {
			return titulo;
		}
	}

	public enum Modo {
		AUTOMATICO, HORAS, DIAS, SEMANAS, MESES, BIMESTRES, TRIMESTRES, SEMESTRES, ANIOS
	}

	public enum Grafica {
		BARRAS, AREA, LINEAS, DISPERSION, BARRAS_APILADAS, AREA_APILADA
	}

	/**
	 * Rango de los datos que carga el modo: menor es más fino, y los modos que comparten consulta
	 * comparten rango (horas, días, meses y años).
	 */
	public static int getModoValue(Modo modo) {
		// AUTOMATICO, DIAS, SEMANAS and MESES all share range 1.
		switch (modo) {
		case HORAS:
			return 0;
		case BIMESTRES:
		case TRIMESTRES:
		case SEMESTRES:
			return 2;
		case ANIOS:
			return 3;
		default:
			return 1;
		}
	}

	/**
	 * Etiqueta del periodo del modo al que pertenece el valor (una hora para HORAS, una fecha para
	 * los demás). Las etiquetas ordenadas como texto quedan en orden cronológico.
	 */
	public static String getPeriodo(Modo modo, Temporal valor) {
		if (modo == Modo.HORAS) {
			// HORAS requires a LocalTime and every other mode a LocalDate; any other type throws
			// ClassCastException.
			return String.format("%02d:00", ((LocalTime) valor).getHour());
		}
		LocalDate fecha = (LocalDate) valor;
		// Zero-based month so integer division groups it: March is 2, giving B2, T1 and S1.
		int mes = fecha.getMonthValue() - 1;
		switch (modo) {
		case SEMANAS:
			// A week is labelled by its Monday, which can fall in the previous year: 2026-01-04
			// gives "Semana 2025-12-29".
			return "Semana " + fecha.with(DayOfWeek.MONDAY);
		case MESES:
			// The first seven characters of the ISO date, "yyyy-MM", for four-digit years.
			return fecha.toString().substring(0, 7);
		case BIMESTRES:
			return fecha.getYear() + " B" + (mes / 2 + 1);
		case TRIMESTRES:
			return fecha.getYear() + " T" + (mes / 3 + 1);
		case SEMESTRES:
			return fecha.getYear() + " S" + (mes / 6 + 1);
		case ANIOS:
			return String.valueOf(fecha.getYear());
		default:
			// DIAS and AUTOMATICO use the full ISO date.
			return fecha.toString();
		}
	}
}
