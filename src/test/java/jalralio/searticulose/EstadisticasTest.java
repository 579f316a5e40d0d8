/*
 * Runs the articles statistics element end to end against an in-memory database seeded with six
 * inventory movements, then checks chart series, axis categories, table rows, dialogs, exports and
 * mail. Every test reads one static element and interface set up once, so a setting left by one
 * test can reach the next. Most tests first call buscar, which makes selections on the JavaFX
 * thread, starts the search from the test thread, and closes the Swing dialogs it raises. buscar
 * then waits for the worker and drains the FX queue before any view is read.
 */
package jalralio.searticulose;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalralio.anfitrion.Anfitrion;
import jalralio.searticulose.fx.InterfazArticulos;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.util.Enumerators.Grafica;
import jalralio.sutil.fx.util.Enumerators.Inventario;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Los trabajos del elemento como los hace el usuario: el host de ejemplo arranca Felix con el
 * plug-in sobre una base H2 en memoria.
 */
class EstadisticasTest {

	/**
	 * Start of most ranges. Seeded sales fall on 2 and 9 March and 20 May; purchases fall on 2 and
	 * 10 March.
	 */
	static final LocalDate MARZO = LocalDate.of(2026, 3, 1);
	/**
	 * Shared by all tests, which is why some tests put chart type or day choice back before they
	 * end.
	 */
	static PArticulosE elemento;
	static InterfazArticulos interfaz;

	@BeforeAll
	static void iniciar() throws Exception {
		// The same map goes to the persistence unit and to Anfitrion.iniciar, so both open the one
		// named in-memory database. DB_CLOSE_DELAY=-1 keeps that database alive after this
		// EntityManager's connection is released.
		Map<Object, Object> propiedades = Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:trabajos;DB_CLOSE_DELAY=-1");
		EntityManager em = Persistence.createEntityManagerFactory("estadisticas", propiedades).createEntityManager();
		em.getTransaction().begin();
		em.createNativeQuery("INSERT INTO empresa (id, nombre, moneda) VALUES (1, 'Abarrotes Luna', '$')").executeUpdate();
		// Worked sums: sales on 2 March are 100+50=150, and March totals 150+30=180, or 380 with
		// May's 200. Purchases total 40+60=100.
		for (String fila : List.of("'2026-03-02 10:15:00', 'VENTA', 100", "'2026-03-02 10:40:00', 'VENTA', 50", "'2026-03-09 15:00:00', 'VENTA', 30",
				"'2026-05-20 12:00:00', 'VENTA', 200", "'2026-03-02 11:00:00', 'COMPRA', 40", "'2026-03-10 09:00:00', 'COMPRA', 60")) {
			em.createNativeQuery("INSERT INTO movimiento_inventario (fecha, tipo, importe) VALUES (" + fila + ")").executeUpdate();
		}
		em.getTransaction().commit();
		elemento = (PArticulosE) Anfitrion.iniciar(propiedades);
		interfaz = (InterfazArticulos) elemento.getInterfaz();
	}

	/**
	 * Posts the action to the FX application thread and blocks until it has run. Passing an empty
	 * action serves as a barrier: everything queued before it has already run.
	 */
	static void enFx(Runnable accion) throws Exception {
		CountDownLatch hecho = new CountDownLatch(1);
		Platform.runLater(() -> {
			accion.run();
			hecho.countDown();
		});
		hecho.await();
	}

	/**
	 * Elige la selección como el usuario (sin que el cambio busque) y busca con Buscar.
	 */
	static void buscar(Inventario inventario, Modo modo, LocalDate desde, LocalDate hasta, String... mensajes) throws Exception {
		enFx(() -> {
			// Resets lastmodo before selecting, so every search starts from the same previous mode
			// whatever an earlier test left.
			interfaz.lastmodo = Modo.HORAS;
			interfaz.getPicker().getPickerInicio().setValue(desde);
			interfaz.getPicker().getPickerFin().setValue(hasta);
			interfaz.choiceInventario.getSelectionModel().select(inventario);
			interfaz.choiceBoxModo.getSelectionModel().select(modo);
		});
		// Lets any work that the selection listeners queued back onto the FX thread finish before
		// the search starts.
		enFx(() -> {});
		// Called off the FX thread. Each expected message must then appear as a dialog, in order,
		// and match by prefix.
		elemento.buscar();
		for (String mensaje : mensajes) {
			assertTrue(cerrarDialogo().startsWith(mensaje));
		}
		// Blocks until the background load ends. The two barriers then let results posted by the
		// worker, and what those in turn post, reach the chart and table.
		elemento.worker.get();
		enFx(() -> {});
		enFx(() -> {});
	}

	/**
	 * Espera el mensaje de un JOptionPane, lo cierra y devuelve su texto.
	 */
	static String cerrarDialogo() throws Exception {
		// Polls about ten seconds (200 × 50 ms) for a visible dialog and returns an empty string
		// if none shows.
		for (int i = 0; i < 200; i++) {
			for (Window ventana : Window.getWindows()) {
				if (ventana instanceof JDialog && ventana.isShowing()) {
					// Takes the option pane as the content pane's first component. The message is
					// read after dispose because the pane object still holds it.
					JOptionPane panel = (JOptionPane) ((JDialog) ventana).getContentPane().getComponent(0);
					ventana.dispose();
					return panel.getMessage().toString();
				}
			}
			Thread.sleep(50);
		}
		return "";
	}

	/**
	 * Maps series name to x→y. After a March days search of sales it gives {"Inventario Venta
	 * (Total: $ 180.00)": {"2026-03-02":150.0, "2026-03-09":30.0}}. Collectors.toMap throws on a
	 * repeated name or x value, so duplicates fail the test instead of merging.
	 */
	static Map<String, Map<Object, Number>> grafica() {
		return interfaz.listData.stream().collect(Collectors.toMap(XYChart.Series::getName,
				s -> s.getData().stream().collect(Collectors.toMap(XYChart.Data::getXValue, XYChart.Data::getYValue))));
	}

	static List<String> tabla() throws Exception {
		// Tab 1 is the table. Rows read as "period name amount", and a single-inventory search has
		// an empty name, giving the double space in "2026-03-02  150.0". selectChart then restores
		// the chart view.
		enFx(() -> interfaz.getTabPaneContenido().getSelectionModel().select(1));
		enFx(() -> {});
		List<String> filas = interfaz.getTabla().getItems().stream().map(f -> f.getPeriodo() + " " + f.getNombre() + " " + f.getImporte()).collect(Collectors.toList());
		enFx(interfaz::selectChart);
		return filas;
	}

	/**
	 * El framework arranca el plug-in, el host toma el elemento y la pantalla queda construida.
	 */
	@Test
	void arrancaConSuPantalla() {
		assertNotNull(elemento.getScene());
		assertEquals("Gráfica", interfaz.getTabPaneContenido().getTabs().get(0).getText());
		assertEquals(Grafica.LINEAS, interfaz.choiceChart.getValue());
		assertEquals("Inventario Venta", interfaz.getChart().getTitle());
		// The '$' comes from the seeded company row's currency.
		assertEquals("$ #,##0.00", elemento.getPattern());
	}

	/**
	 * Cada inventario llena la gráfica y la tabla con las sumas de la base.
	 */
	@Test
	void buscaCadaInventario() throws Exception {
		// Thirty days from 1 March holds only 2 March (150) and 9 March (30). The 20 May sale lies
		// outside the range.
		buscar(Inventario.INVENTARIO_VENTA, Modo.DIAS, MARZO, MARZO.plusDays(30));
		assertEquals(Map.of("Inventario Venta (Total: $ 180.00)", Map.of("2026-03-02", 150.0, "2026-03-09", 30.0)), grafica());
		assertEquals(List.of("2026-03-02", "2026-03-09"), interfaz.getCategoryAxis().getCategories());
		assertEquals(List.of("2026-03-02  150.0", "2026-03-09  30.0"), tabla());
		buscar(Inventario.INVENTARIO_COMPRA, Modo.MESES, MARZO, MARZO.plusMonths(6));
		assertEquals(Map.of("Inventario Compra (Total: $ 100.00)", Map.of("2026-03", 100.0)), grafica());
		// Quarters: sales give T1 180 and T2 200 (May), total 380, and purchases give T1 100. In
		// the table, rows sort by period and then by name, so Compra precedes Venta in T1.
		buscar(Inventario.INVENTARIO_VENTACOMPRA, Modo.TRIMESTRES, MARZO, MARZO.plusMonths(6));
		assertEquals(Map.of("Inventario Venta (Total: $ 380.00)", Map.of("2026 T1", 180.0, "2026 T2", 200.0), "Inventario Compra (Total: $ 100.00)", Map.of("2026 T1", 100.0)), grafica());
		assertEquals(List.of("2026 T1 Inventario Compra 100.0", "2026 T1 Inventario Venta 180.0", "2026 T2 Inventario Venta 200.0"), tabla());
	}

	/**
	 * Un modo del mismo rango muestra lo cargado; uno más fino vuelve a buscar.
	 */
	@Test
	void cambiaModoOBuscaDeNuevo() throws Exception {
		buscar(Inventario.INVENTARIO_VENTA, Modo.DIAS, MARZO, MARZO.plusDays(30));
		// Weeks are coarser than the loaded days, so the data regroups without a new search. Both
		// dates are Mondays, and each becomes its own week.
		enFx(() -> interfaz.choiceBoxModo.getSelectionModel().select(Modo.SEMANAS));
		enFx(() -> {});
		assertEquals(List.of("Semana 2026-03-02", "Semana 2026-03-09"), interfaz.getCategoryAxis().getCategories());
		// Hours are finer than the loaded days, so a worker runs again. The 10:15 and 10:40 sales
		// land in 10:00 as 150, and 15:00 holds 30.
		enFx(() -> interfaz.choiceBoxModo.getSelectionModel().select(Modo.HORAS));
		enFx(() -> {});
		elemento.worker.get();
		enFx(() -> {});
		assertEquals(Map.of("Inventario Venta (Total: $ 180.00)", Map.of("10:00", 150.0, "15:00", 30.0)), grafica());
	}

	/**
	 * Con la misma fecha inicial y final avisa y muestra las horas.
	 */
	@Test
	void mismoDiaPorHoras() throws Exception {
		LocalDate dia = LocalDate.of(2026, 3, 2);
		// Equal start and end dates bring the warning and switch the mode to HORAS. On 2 March
		// that gives sales 150 at 10:00 and a purchase of 40 at 11:00.
		buscar(Inventario.INVENTARIO_VENTACOMPRA, Modo.DIAS, dia, dia, "La gráfica se generará por horas");
		enFx(() -> {});
		assertEquals(Modo.HORAS, interfaz.choiceBoxModo.getValue());
		assertEquals(Map.of("Inventario Venta (Total: $ 150.00)", Map.of("10:00", 150.0), "Inventario Compra (Total: $ 40.00)", Map.of("11:00", 40.0)), grafica());
	}

	/**
	 * Sin movimientos en el rango avisa y deja las vistas vacías.
	 */
	@Test
	void sinDatosAvisa() throws Exception {
		LocalDate enero = LocalDate.of(2026, 1, 1);
		// A purchase search with no rows raises two dialogs, the inventory warning and then the
		// general one; the sales search raises only the general one.
		buscar(Inventario.INVENTARIO_COMPRA, Modo.DIAS, enero, enero.plusDays(9), "No se encontró información de inventarios", "No se encontro información");
		assertTrue(interfaz.listData.isEmpty());
		assertTrue(elemento.isEmpty());
		buscar(Inventario.INVENTARIO_VENTA, Modo.DIAS, enero, enero.plusDays(9), "No se encontro información");
		assertTrue(interfaz.listData.isEmpty());
	}

	/**
	 * Otro tipo de gráfica muestra los mismos datos.
	 */
	@Test
	void cambiaTipoDeGrafica() throws Exception {
		buscar(Inventario.INVENTARIO_VENTA, Modo.DIAS, MARZO, MARZO.plusDays(30));
		Map<String, Map<Object, Number>> antes = grafica();
		// The container's only child is replaced by a BarChart holding the same series and values.
		enFx(() -> interfaz.choiceChart.getSelectionModel().select(Grafica.BARRAS));
		enFx(() -> {});
		assertTrue(interfaz.getChart() instanceof BarChart);
		assertSame(interfaz.getChart(), interfaz.getChartContainer().getChildren().get(0));
		assertEquals(antes, grafica());
		// Puts the line chart back, the type arrancaConSuPantalla expects.
		enFx(() -> interfaz.choiceChart.getSelectionModel().select(Grafica.LINEAS));
	}

	/**
	 * El menú se muestra y oculta; sus casillas ponen etiquetas, el PopOver de valores y quitan los totales.
	 */
	@Test
	void configuraConElMenu() throws Exception {
		buscar(Inventario.INVENTARIO_VENTA, Modo.DIAS, MARZO, MARZO.plusDays(30));
		// configurar toggles the menu: this call adds it to the chart container, and the one below
		// removes it.
		elemento.configurar();
		enFx(() -> {});
		assertTrue(interfaz.getChartContainer().getChildren().contains(interfaz.menu));
		enFx(() -> interfaz.menu.getCheckBoxLabels().setSelected(true));
		enFx(() -> interfaz.menu.getCheckBoxTotales().setSelected(true));
		enFx(() -> {});
		XYChart.Data<String, Number> punto = interfaz.listData.get(0).getData().get(0);
		// With labels on, each point's node is a StackPane whose first Label shows the formatted
		// value. With totals on, the "(Total: …)" suffix disappears from the series name.
		assertEquals("$ 150.00", ((Label) ((StackPane) punto.getNode()).getChildren().get(0)).getText());
		assertEquals("Inventario Venta", interfaz.listData.get(0).getName());
		enFx(() -> interfaz.menu.getCheckBoxValores().setSelected(true));
		// The values box adds a mouse-entered handler to each point, and clearing the box removes
		// it.
		assertNotNull(punto.getNode().getOnMouseEntered());
		enFx(() -> interfaz.menu.getCheckBoxValores().setSelected(false));
		assertNull(punto.getNode().getOnMouseEntered());
		enFx(() -> interfaz.menu.getCheckBoxLabels().setSelected(false));
		assertTrue(((StackPane) punto.getNode()).getChildren().isEmpty());
		enFx(() -> interfaz.menu.getCheckBoxTotales().setSelected(false));
		elemento.configurar();
		enFx(() -> {});
		assertFalse(interfaz.getChartContainer().getChildren().contains(interfaz.menu));
	}

	/**
	 * Limpiar vacía los datos, la gráfica y la tabla.
	 */
	@Test
	void limpia() throws Exception {
		buscar(Inventario.INVENTARIO_VENTA, Modo.DIAS, MARZO, MARZO.plusDays(30));
		// Started on another thread before limpiar, so the confirmation is closed even if limpiar
		// waits for it.
		CompletableFuture<String> mensaje = CompletableFuture.supplyAsync(() -> {
			try {
				return cerrarDialogo();
			} catch (Exception ex) {
				return ex.toString();
			}
		});
		elemento.limpiar();
		assertEquals("Los datos de la gráfica y tabla se han eliminado.", mensaje.get());
		enFx(() -> {});
		assertTrue(interfaz.listData.isEmpty() && interfaz.getTabla().getItems().isEmpty() && elemento.isEmpty());
	}

	/**
	 * MESES deja solo los días hasta el elegido; dropToDay solo las fechas del rango.
	 */
	@Test
	void limitaLosDias() throws Exception {
		// Data takes the amount first, giving amounts 1, 2, 3 on 4 March, 5 March and 1 April.
		// With day 4 chosen, limitar drops the 5 March entry. dropToDay from 5 March to 1 April
		// drops the 4 March entry.
		List<Data> lista = List.of(new Data(1, MARZO.plusDays(3)), new Data(2, MARZO.plusDays(4)), new Data(3, MARZO.plusMonths(1)));
		enFx(() -> interfaz.getChoiceDia().setValue(4));
		assertEquals(List.of(1.0, 3.0), interfaz.limitar(new ArrayList<>(lista)).stream().map(Data::getMoney).collect(Collectors.toList()));
		assertEquals(List.of(2.0, 3.0), interfaz.dropToDay(new ArrayList<>(lista), MARZO.plusDays(4), MARZO.plusMonths(1)).stream().map(Data::getMoney).collect(Collectors.toList()));
		// Restores day 31 for later tests.
		enFx(() -> interfaz.getChoiceDia().setValue(31));
	}

	/**
	 * Excel, PDF e imagen de la vista Venta / Compra por meses; el PDF también por semestres.
	 */
	@Test
	void exporta() throws Exception {
		buscar(Inventario.INVENTARIO_VENTACOMPRA, Modo.MESES, MARZO, MARZO.plusMonths(6));
		File excel = elemento.getExcel(Files.createTempDirectory("reportes").resolve("meses").toFile());
		try (HSSFWorkbook libro = new HSSFWorkbook(Files.newInputStream(excel.toPath()))) {
			Sheet hoja = libro.getSheetAt(0);
			// Row 0 holds the company name, and row 4 is the first data row (March sales, 180).
			assertEquals("Abarrotes Luna", hoja.getRow(0).getCell(0).getStringCellValue());
			Row fila = hoja.getRow(4);
			assertEquals("2026-03 Inventario Venta 180.0", fila.getCell(0).getStringCellValue() + " " + fila.getCell(1).getStringCellValue() + " " + fila.getCell(2).getNumericCellValue());
			assertEquals(5, hoja.getLastRowNum());
		}
		// Makes sure the menu is visible and the table tab selected, so the checks below show
		// getPrint removing the menu and returning to tab 0.
		if (interfaz.menu == null || !interfaz.getChartContainer().getChildren().contains(interfaz.menu)) {
			elemento.configurar();
		}
		enFx(() -> interfaz.getTabPaneContenido().getSelectionModel().select(1));
		JasperPrint print = elemento.getPrint();
		enFx(() -> {});
		assertEquals(List.of(interfaz.getChart()), interfaz.getChartContainer().getChildren());
		assertEquals(0, interfaz.getTabPaneContenido().getSelectionModel().getSelectedIndex());
		// 200.00 is the May sale, shown per month. By semesters below, March and May sales join as
		// 380.00.
		assertTrue(print.getPages().get(0).getElements().stream().anyMatch(e -> e instanceof JRPrintText && "$ 200.00".equals(((JRPrintText) e).getFullText())));
		// A PDF byte stream begins with the "%PDF" header.
		assertTrue(new String(JasperExportManager.exportReportToPdf(print), "ISO-8859-1").startsWith("%PDF"));
		assertTrue(ImageIO.read(ChartEngine.getInputStream(interfaz.getChartContainer())).getWidth() > 100);
		buscar(Inventario.INVENTARIO_VENTACOMPRA, Modo.SEMESTRES, MARZO, MARZO.plusMonths(6));
		assertTrue(elemento.getPrint().getPages().get(0).getElements().stream().anyMatch(e -> e instanceof JRPrintText && "$ 380.00".equals(((JRPrintText) e).getFullText())));
	}

	/**
	 * El correo con el PDF llega al servidor SMTP de las propiedades de sistema.
	 */
	@Test
	void enviaCorreo() throws Exception {
		buscar(Inventario.INVENTARIO_VENTA, Modo.MESES, MARZO, MARZO.plusMonths(6));
		// Port 0 binds any free port. The mail properties point the sender at it before
		// enviarEmail runs.
		try (ServerSocket servidor = new ServerSocket(0)) {
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(servidor.getLocalPort()));
			System.setProperty("mail.from", "estadisticas@luna.test");
			// Minimal SMTP peer: 220 greeting, 250 for each command, 354 after DATA, 250 after the
			// lone ".", and 221 on QUIT. It records every line received.
			CompletableFuture<String> recibido = CompletableFuture.supplyAsync(() -> {
				StringBuilder texto = new StringBuilder();
				try (Socket cliente = servidor.accept(); BufferedReader entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream()));
						PrintWriter salida = new PrintWriter(cliente.getOutputStream(), true)) {
					salida.print("220 listo\r\n");
					salida.flush();
					boolean datos = false;
					for (String linea; (linea = entrada.readLine()) != null;) {
						texto.append(linea).append('\n');
						if (datos) {
							datos = !linea.equals(".");
							if (!datos) {
								salida.print("250 ok\r\n");
							}
						} else if (linea.startsWith("DATA")) {
							datos = true;
							salida.print("354 siga\r\n");
						} else if (linea.startsWith("QUIT")) {
							salida.print("221 adios\r\n");
							break;
						} else {
							salida.print("250 ok\r\n");
						}
						salida.flush();
					}
				} catch (Exception ex) {
					texto.append(ex);
				}
				return texto.toString();
			});
			elemento.enviarEmail("gerente@luna.test");
			String correo = recibido.get();
			// The recorded dialogue must show the recipient and a PDF attachment.
			assertTrue(correo.contains("RCPT TO:<gerente@luna.test>"));
			assertTrue(correo.contains("filename=reporte.pdf"));
		}
	}
}
