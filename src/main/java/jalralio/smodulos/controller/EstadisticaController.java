/*
 * Runs native SQL through JPA. Each call opens its own EntityManager and closes it in a finally
 * block, so the class keeps no state besides the factory. The inventory methods choose a movement
 * type and a key function, and one generic agrupar adds up the amounts per key. The company
 * methods each query the first company again and pick one of its three columns.
 */
package jalralio.smodulos.controller;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Lee de la base de datos del ERP los datos de la empresa y las sumas de los movimientos de
 * inventario (COMPRA o VENTA) por día, mes, año y hora del día.
 */
public class EstadisticaController {

	/**
	 * Must be set before any query method is called; otherwise createEntityManager fails on null.
	 */
	private EntityManagerFactory emf;

	public void setEntityManagerFactory(EntityManagerFactory emf) {
		this.emf = emf;
	}

	/**
	 * El prefijo de moneda de la empresa; vacío si no hay empresa.
	 */
	public String getPattern() {
		// The columns are in the order of the query in getEmpresa: 0 nombre, 1 moneda, 2 logo.
		Object[] empresa = getEmpresa();
		return empresa == null || empresa[1] == null ? "" : empresa[1].toString();
	}

	public String getNombreEmpresa() {
		Object[] empresa = getEmpresa();
		return empresa == null || empresa[0] == null ? "" : empresa[0].toString();
	}

	/**
	 * El logotipo de la empresa, o null si no tiene. Un error al leerlo sale como
	 * IllegalStateException.
	 */
	public InputStream getLogo() {
		Object[] empresa = getEmpresa();
		Object logo = empresa == null ? null : empresa[2];
		// A Blob is read whole from position 1, because JDBC Blob positions start at 1. Any other
		// non-null value is cast to byte[] below.
		if (logo instanceof Blob) {
			try {
				logo = ((Blob) logo).getBytes(1, (int) ((Blob) logo).length());
			} catch (SQLException ex) {
				throw new IllegalStateException(ex.getMessage(), ex);
			}
		}
		return logo == null ? null : new ByteArrayInputStream((byte[]) logo);
	}

	public ArrayList<Data> getInventarioCompra(LocalDate desde, LocalDate hasta) {
		// The key is the calendar day of each movement.
		return sumar("COMPRA", desde, hasta, LocalDateTime::toLocalDate);
	}

	public ArrayList<Data> getInventarioVenta(LocalDate desde, LocalDate hasta) {
		return sumar("VENTA", desde, hasta, LocalDateTime::toLocalDate);
	}

	public ArrayList<Data> getInventarioCompraMes(LocalDate desde, LocalDate hasta) {
		// Every movement in a month is keyed to the 1st of that month; the 15th and the 28th, for
		// example, both land on the 1st.
		return sumar("COMPRA", desde, hasta, f -> f.toLocalDate().withDayOfMonth(1));
	}

	public ArrayList<Data> getInventarioVentaMes(LocalDate desde, LocalDate hasta) {
		return sumar("VENTA", desde, hasta, f -> f.toLocalDate().withDayOfMonth(1));
	}

	public ArrayList<Data> getInventarioCompraAnio(LocalDate desde, LocalDate hasta) {
		// Keys every movement to the first day of its year.
		return sumar("COMPRA", desde, hasta, f -> f.toLocalDate().withDayOfYear(1));
	}

	public ArrayList<Data> getInventarioVentaAnio(LocalDate desde, LocalDate hasta) {
		return sumar("VENTA", desde, hasta, f -> f.toLocalDate().withDayOfYear(1));
	}

	public ArrayList<DataTime> getInventarioCompraTime(LocalDate desde, LocalDate hasta) {
		return sumarPorHora("COMPRA", desde, hasta);
	}

	public ArrayList<DataTime> getInventarioVentaTime(LocalDate desde, LocalDate hasta) {
		return sumarPorHora("VENTA", desde, hasta);
	}

	private ArrayList<Data> sumar(String tipo, LocalDate desde, LocalDate hasta, Function<LocalDateTime, LocalDate> periodo) {
		ArrayList<Data> lista = new ArrayList<>();
		// Each Data holds the sum and the first day of its period. The TreeMap gives the list in
		// ascending date order.
		agrupar(tipo, desde, hasta, periodo).forEach((fecha, suma) -> lista.add(new Data(suma, fecha)));
		return lista;
	}

	private ArrayList<DataTime> sumarPorHora(String tipo, LocalDate desde, LocalDate hasta) {
		ArrayList<DataTime> lista = new ArrayList<>();
		// Cuts each time down to the hour, so 14:37:12 is counted under 14:00. The sums therefore
		// span all days in the range.
		agrupar(tipo, desde, hasta, f -> f.toLocalTime().withMinute(0).withSecond(0).withNano(0)).forEach((hora, suma) -> {
			DataTime dataTime = new DataTime(suma, hora);
			// Every hour gets the same range, so the chart axis can name the days the sums cover.
			dataTime.setFechaInicial(desde);
			dataTime.setFechaFinal(hasta);
			lista.add(dataTime);
		});
		return lista;
	}

	/**
	 * Suma los importes del tipo por periodo, sobre los días completos de desde a hasta, en orden.
	 */
	private <K> Map<K, Double> agrupar(String tipo, LocalDate desde, LocalDate hasta, Function<LocalDateTime, K> periodo) {
		// A TreeMap keeps the keys sorted, so the lists built from it come out in period order.
		TreeMap<K, Double> sumas = new TreeMap<>();
		EntityManager em = emf.createEntityManager();
		try {
			// The range is half-open: from desde at 00:00 up to, but not including, the day after
			// hasta at 00:00. This makes hasta a whole day. With desde equal to hasta it covers 24
			// hours; with desde after hasta it matches nothing and the result is empty.
			List<?> filas = em.createNativeQuery("SELECT fecha, importe FROM movimiento_inventario WHERE tipo = ?1 AND fecha >= ?2 AND fecha < ?3")
					.setParameter(1, tipo)
					.setParameter(2, Timestamp.valueOf(desde.atStartOfDay()))
					.setParameter(3, Timestamp.valueOf(hasta.plusDays(1).atStartOfDay()))
					.getResultList();
			for (Object fila : filas) {
				Object[] columnas = (Object[]) fila;
				// Several movements in the same period are added into one sum.
				sumas.merge(periodo.apply(((Timestamp) columnas[0]).toLocalDateTime()), ((Number) columnas[1]).doubleValue(), Double::sum);
			}
		} finally {
			// Closed in finally, so the EntityManager is released even if the query or a cast
			// fails.
			em.close();
		}
		return sumas;
	}

	private Object[] getEmpresa() {
		EntityManager em = emf.createEntityManager();
		try {
			// Only the company with the lowest id counts. An empty table gives null, which the
			// callers turn into "" or a missing logo.
			List<?> filas = em.createNativeQuery("SELECT nombre, moneda, logo FROM empresa ORDER BY id").setMaxResults(1).getResultList();
			return filas.isEmpty() ? null : (Object[]) filas.get(0);
		} finally {
			em.close();
		}
	}

	/**
	 * Suma de un periodo: el importe y la fecha en que empieza.
	 */
	public static class Data {

		/**
		 * The sum of every movement in the period.
		 */
		private final double money;
		/**
		 * The first day of the period, as built by the key function in sumar.
		 */
		private final LocalDate date;

		public Data(double money, LocalDate date) {
			this.money = money;
			this.date = date;
		}

		public double getMoney() {
			return money;
		}

		public LocalDate getDate() {
			return date;
		}

		/**
		 * Nombre de la serie; vacío cuando la lista es de un solo inventario.
		 */
		public String getNombre() {
			return "";
		}
	}

	/**
	 * A named Data; the name is what splits the rows into one series per name when they are
	 * grouped.
	 */
	public static class DataName extends Data {

		private final int id;
		private final String nombre;

		public DataName(int id, String nombre, double money, LocalDate date) {
			super(money, date);
			this.id = id;
			this.nombre = nombre;
		}

		public int getId() {
			return id;
		}

		@Override
		public String getNombre() {
			return nombre;
		}
	}

	/**
	 * Suma de una hora del día sobre los días de fechaInicial a fechaFinal.
	 */
	public static class DataTime {

		/**
		 * The sum of the hour over every day in the range.
		 */
		private final double money;
		private final LocalTime time;
		/**
		 * Set by sumarPorHora after construction; stays null if the setter is never called.
		 */
		private LocalDate fechaInicial;
		private LocalDate fechaFinal;

		public DataTime(double money, LocalTime time) {
			this.money = money;
			this.time = time;
		}

		public double getMoney() {
			return money;
		}

		public LocalTime getTime() {
			return time;
		}

		public LocalDate getFechaInicial() {
			return fechaInicial;
		}

		public void setFechaInicial(LocalDate fechaInicial) {
			this.fechaInicial = fechaInicial;
		}

		public LocalDate getFechaFinal() {
			return fechaFinal;
		}

		public void setFechaFinal(LocalDate fechaFinal) {
			this.fechaFinal = fechaFinal;
		}

		public String getNombre() {
			return "";
		}
	}

	/**
	 * Extends DataTime, not Data, so lists of this type are grouped by hour through
	 * toSimpleObjetoTiempo.
	 */
	public static class DataNameTime extends DataTime {

		private final int id;
		private final String nombre;

		public DataNameTime(int id, String nombre, double money, LocalTime time) {
			super(money, time);
			this.id = id;
			this.nombre = nombre;
		}

		public int getId() {
			return id;
		}

		@Override
		public String getNombre() {
			return nombre;
		}
	}
}
