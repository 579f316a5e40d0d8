/*
 * Checks the period rules and the code that uses them: the labels and load ranges in Enumerators,
 * the automatic-mode thresholds in ChartEngine, grouping in ObjetoBuilder, the sums
 * EstadisticaController reads from an in-memory H2 database, and the Excel currency format.
 * Expected values are worked out by hand from small inputs.
 */
package jalralio;

import static jalralio.sutil.fx.util.Enumerators.Modo.*;
import static jalralio.sutil.fx.util.Enumerators.getModoValue;
import static jalralio.sutil.fx.util.Enumerators.getPeriodo;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jalralio.seventase.reportes.ExcelBuilder;
import jalralio.seventase.reportes.ObjetoBuilder;
import jalralio.seventase.reportes.SimpleObjetoMensual;
import jalralio.smodulos.controller.EstadisticaController;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.util.Enumerators.Modo;

class ReglasTest {

	private static LocalDate f(int a, int m, int d) {
		return LocalDate.of(a, m, d);
	}

	/**
	 * Compares the labels as plain text, which is how sorting them would order them, so this
	 * checks that text order matches time order.
	 */
	private static void antes(Modo modo, Temporal a, Temporal b) {
		assertTrue(getPeriodo(modo, a).compareTo(getPeriodo(modo, b)) < 0, a + " " + b);
	}

	/** Cada fecha cae en su periodo en los bordes y las etiquetas se ordenan como el tiempo. */
	@Test
	void periodoEnLosBordes() {
		// 2026-01-04 is a Sunday and weeks start on Monday, so it still belongs to the week of
		// 2025-12-29, and the next day opens a new week.
		assertEquals("Semana 2025-12-29", getPeriodo(SEMANAS, f(2026, 1, 4)));
		assertEquals("Semana 2026-01-05", getPeriodo(SEMANAS, f(2026, 1, 5)));
		// February is month index 1, so 1/2+1 = 1, and March is index 2, so 2/2+1 = 2. The
		// bimester therefore changes between the last day of February and the first of March.
		assertEquals(List.of("2026 B1", "2026 B2"), List.of(getPeriodo(BIMESTRES, f(2026, 2, 28)), getPeriodo(BIMESTRES, f(2026, 3, 1))));
		assertEquals(List.of("2026 T1", "2026 T2"), List.of(getPeriodo(TRIMESTRES, f(2026, 3, 31)), getPeriodo(TRIMESTRES, f(2026, 4, 1))));
		assertEquals(List.of("2026 S1", "2026 S2"), List.of(getPeriodo(SEMESTRES, f(2026, 6, 30)), getPeriodo(SEMESTRES, f(2026, 7, 1))));
		assertEquals(List.of("2025", "2026"), List.of(getPeriodo(ANIOS, f(2025, 12, 31)), getPeriodo(ANIOS, f(2026, 1, 1))));
		assertEquals("2026-01-31", getPeriodo(DIAS, f(2026, 1, 31)));
		assertEquals(List.of("2026-01", "2026-02"), List.of(getPeriodo(MESES, f(2026, 1, 31)), getPeriodo(MESES, f(2026, 2, 1))));
		assertEquals("23:00", getPeriodo(HORAS, LocalTime.of(23, 59)));
		// Zero-padding matters here, because unpadded, 9:00 would sort after 10:00.
		antes(HORAS, LocalTime.of(9, 59), LocalTime.of(10, 0));
		antes(BIMESTRES, f(2026, 1, 1), f(2026, 12, 31));
		antes(BIMESTRES, f(2025, 12, 31), f(2026, 1, 1));
		antes(SEMANAS, f(2025, 12, 28), f(2026, 1, 5));
		antes(DIAS, f(2026, 9, 30), f(2026, 10, 1));
	}

	/** Rango de carga: HORAS < DIAS, SEMANAS, MESES, AUTOMATICO < BIMESTRES, TRIMESTRES, SEMESTRES < ANIOS. */
	@Test
	void rangoDeLosModos() {
		int h = getModoValue(HORAS), d = getModoValue(DIAS), b = getModoValue(BIMESTRES);
		assertTrue(h < d && d < b && b < getModoValue(ANIOS));
		for (Modo m : List.of(AUTOMATICO, SEMANAS, MESES)) {
			assertEquals(d, getModoValue(m), m.name());
		}
		assertEquals(List.of(b, b), List.of(getModoValue(TRIMESTRES), getModoValue(SEMESTRES)));
	}

	/** El modo automático cambia justo después de cada límite de días. */
	@Test
	void modoAutomaticoEnCadaLimite() {
		Modo[] modos = {DIAS, SEMANAS, MESES, BIMESTRES, TRIMESTRES, SEMESTRES, ANIOS};
		int[] limites = {31, 92, 366, 731, 1096, 1827};
		LocalDate base = f(2024, 1, 1);
		for (int i = 0; i < limites.length; i++) {
			// Each limit is inclusive: a span of exactly limites[i] days keeps the finer mode, and
			// one more day moves to the next.
			assertEquals(modos[i], ChartEngine.getModo(base, base.plusDays(limites[i])), "" + limites[i]);
			assertEquals(modos[i + 1], ChartEngine.getModo(base, base.plusDays(limites[i] + 1)), "" + limites[i]);
		}
	}

	/** Agrupa por periodo y nombre en orden, elige el modo por el lapso y suma por hora. */
	@Test
	void objetoBuilderAgrupaYElige() {
		List<DataName> l = List.of(new DataName(2, "b", 1, f(2026, 2, 3)), new DataName(1, "a", 2, f(2026, 1, 31)), new DataName(2, "b", 4, f(2026, 2, 1)),
				new DataName(1, "a", 8, f(2026, 2, 20)), new DataName(2, "b", 16, f(2026, 1, 5)));
		// The input is unordered. January has a 2 and b 16, and February has a 8 and b 1 + 4 = 5.
		// Rows come out sorted by period, then by name.
		assertEquals(List.of("2026-01 a 2.0", "2026-01 b 16.0", "2026-02 a 8.0", "2026-02 b 5.0"),
				ObjetoBuilder.agrupar(l, MESES).stream().map(o -> o.getPeriodo() + " " + o.getNombre() + " " + o.getImporte()).collect(Collectors.toList()));
		// An empty list and a zero-day span both expect SEMANAS, while a one-day span expects
		// DIAS.
		assertEquals(SEMANAS, ObjetoBuilder.getModo(List.of()));
		assertEquals(SEMANAS, ObjetoBuilder.getModo(List.of(new Data(1, f(2026, 1, 1)), new Data(2, f(2026, 1, 1)))));
		assertEquals(DIAS, ObjetoBuilder.getModo(List.of(new Data(1, f(2026, 1, 1)), new Data(2, f(2026, 1, 2)))));
		// The dates are unordered. From 2024-01-01 to 2026-03-01 is 790 days, which is above 731
		// and within 1096, so the mode is quarters.
		assertEquals(TRIMESTRES, ObjetoBuilder.getModo(List.of(new Data(1, f(2026, 3, 1)), new Data(1, f(2024, 1, 1)), new Data(1, f(2025, 1, 1)))));
		// 09:00 and 09:30 share the 09:00 bucket, so it holds 1 + 4 = 5.
		assertEquals(List.of("09:00 5.0", "23:00 2.0"), ObjetoBuilder.toSimpleObjetoTiempo(List.of(new DataTime(1, LocalTime.of(9, 0)),
				new DataTime(2, LocalTime.of(23, 0)), new DataTime(4, LocalTime.of(9, 30)))).stream().map(o -> o.getPeriodo() + " " + o.getImporte()).collect(Collectors.toList()));
	}

	private static List<String> txt(List<Data> l) {
		return l.stream().map(d -> d.getDate() + " " + d.getMoney()).collect(Collectors.toList());
	}

	/** Las sumas de la base cubren los días completos del rango, solo del tipo pedido. */
	@Test
	void controladorSumaDentroDelRango() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the inserting EntityManager
		// closes, so the controller still sees the rows.
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("estadisticas", Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:reglas;DB_CLOSE_DELAY=-1"));
		EstadisticaController c = new EstadisticaController();
		c.setEntityManagerFactory(emf);
		assertEquals("", c.getPattern());
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		em.createNativeQuery("INSERT INTO movimiento_inventario (fecha, tipo, importe) VALUES ('2026-02-11 00:00:00', 'VENTA', 100), ('2026-02-10 23:59:59', 'VENTA', 8),"
				+ " ('2026-01-05 09:40:00', 'VENTA', 4), ('2025-12-31 09:15:00', 'VENTA', 2), ('2025-12-31 00:00:00', 'VENTA', 1), ('2025-12-30 23:59:59', 'VENTA', 10),"
				+ " ('2025-12-31 09:00:00', 'COMPRA', 16), ('2026-01-20 10:00:00', 'COMPRA', 64), ('2026-01-05 10:00:00', 'COMPRA', 32)").executeUpdate();
		em.createNativeQuery("INSERT INTO empresa VALUES (2, 'Otra', 'E', X'01'), (1, 'Jalralio', '$', NULL)").executeUpdate();
		em.getTransaction().commit();
		em.close();
		LocalDate desde = f(2025, 12, 31), hasta = f(2026, 2, 10);
		// Both end days count whole. 2026-02-10 23:59:59 is in, while 2026-02-11 00:00 and
		// 2025-12-30 23:59:59 are out. The sales of 2025-12-31 add to 1 + 2 = 3, and purchases are
		// ignored.
		assertEquals(List.of("2025-12-31 3.0", "2026-01-05 4.0", "2026-02-10 8.0"), txt(c.getInventarioVenta(desde, hasta)));
		// Purchases are summed per month and keyed by the month's first day: 16 in December and 64
		// + 32 = 96 in January.
		assertEquals(List.of("2025-12-01 16.0", "2026-01-01 96.0"), txt(c.getInventarioCompraMes(desde, hasta)));
		// Sales per year are keyed by January 1: 1 + 2 = 3 for 2025 and 4 + 8 = 12 for 2026.
		assertEquals(List.of("2025-01-01 3.0", "2026-01-01 12.0"), txt(c.getInventarioVentaAnio(desde, hasta)));
		// Sales are summed by hour of day across the whole range, and each row carries the range
		// bounds. 09:40 and 09:15 give 4 + 2 = 6 under 09:00.
		assertEquals(List.of("00:00 1.0 2025-12-31 2026-02-10", "09:00 6.0 2025-12-31 2026-02-10", "23:00 8.0 2025-12-31 2026-02-10"), c.getInventarioVentaTime(desde, hasta)
				.stream().map(t -> t.getTime() + " " + t.getMoney() + " " + t.getFechaInicial() + " " + t.getFechaFinal()).collect(Collectors.toList()));
		// A range with no sales returns an empty list, not null.
		assertTrue(c.getInventarioVenta(f(2026, 1, 6), f(2026, 1, 19)).isEmpty());
		// The purchases on 2026-01-05 and 2026-01-20 sit just outside this range.
		assertTrue(c.getInventarioCompraTime(f(2026, 1, 6), f(2026, 1, 19)).isEmpty());
		// Row 1 is expected even though row 2 was inserted first, and its NULL logo comes back as
		// null.
		assertEquals(List.of("Jalralio", "$"), List.of(c.getNombreEmpresa(), c.getPattern()));
		assertNull(c.getLogo());
		emf.close();
	}

	/** El importe del Excel es numérico con el prefijo de moneda entre comillas. */
	@Test
	void excelConFormatoDeMoneda(@TempDir Path dir) throws Exception {
		File archivo = new ExcelBuilder("Jalralio", (byte) 0, "$ #,##0.00").buildReporteMensual(new ArrayList<>(List.of(new SimpleObjetoMensual("2026-01", "", 1234.5))), dir.resolve("r").toFile(), 1);
		try (HSSFWorkbook libro = new HSSFWorkbook(new FileInputStream(archivo))) {
			HSSFCell importe = libro.getSheetAt(0).getRow(3).getCell(1);
			assertEquals(CellType.NUMERIC, importe.getCellType());
			assertEquals(1234.5, importe.getNumericCellValue());
			// The literal "$ " prefix of the pattern is expected to be quoted in the stored cell
			// format, while the value itself stays numeric.
			assertEquals("\"$ \"#,##0.00", importe.getCellStyle().getDataFormatString());
		}
	}
}
