package jalralio.seventase.reportes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

import jalralio.sutil.fx.chart.ChartEngine;

/**
 * Elemento que exporta sus datos a Excel, PDF, impresora, imagen y correo.
 */
public interface ReportBuilder {

	/**
	 * Escribe el Excel en destino (más ".xls") y lo devuelve.
	 */
	File getExcel(File destino);

	/**
	 * El reporte de los datos cargados, o null si no hay reporte para la selección.
	 */
	JasperPrint getPrint();

	void email();

	boolean isEmpty();

	String getPattern();

	JFrame getMainFrame();

	InterfazFX getInterfaz();

	default void buildExcel() {
		// Needs no JasperPrint. getExcel adds ".xls" back to the chosen path.
		exportar(".xls", false, (print, archivo) -> JOptionPane.showMessageDialog(getMainFrame(), "Reporte guardado en " + getExcel(archivo).getAbsolutePath()));
	}

	default void buildPDF() {
		// exportar strips ".pdf" from the chosen name, so it is added once here. Choosing
		// "ventas.pdf" or "ventas" both write ventas.pdf.
		exportar(".pdf", true, (print, archivo) -> JasperExportManager.exportReportToPdfFile(print, archivo + ".pdf"));
	}

	default void showPDF() {
		// false stops the viewer from exiting the JVM when it is closed.
		exportar(null, true, (print, archivo) -> JasperViewer.viewReport(print, false));
	}

	default void executePrint() {
		// true shows the print dialog first.
		exportar(null, true, (print, archivo) -> JasperPrintManager.printReport(print, true));
	}

	default void buildPicture() {
		// REPLACE_EXISTING overwrites a file with the same name without asking.
		exportar(".png", false, (print, archivo) -> Files.copy(ChartEngine.getInputStream(getInterfaz().getChartContainer()), Path.of(archivo + ".png"), StandardCopyOption.REPLACE_EXISTING));
	}

	/**
	 * Pide el correo del destinatario y le envía el reporte; sin correo no se envía nada.
	 */
	default void executeEmail() {
		// conReporte is true, so a missing report is reported before the address is asked for.
		// enviarEmail then calls getPrint again.
		exportar(null, true, (print, archivo) -> {
			String destinatario = JOptionPane.showInputDialog(getMainFrame(), "Correo del destinatario:");
			if (destinatario != null && !destinatario.isBlank()) {
				enviarEmail(destinatario.trim());
			}
		});
	}

	/**
	 * Envía el reporte como adjunto "reporte.pdf" por el servidor SMTP de las propiedades de
	 * sistema mail.smtp.host y mail.smtp.port, desde el correo de mail.from.
	 */
	default void enviarEmail(String destinatario) throws Exception {
		MimeMessage mensaje = new MimeMessage(Session.getInstance(System.getProperties()));
		mensaje.setFrom(new InternetAddress(System.getProperty("mail.from")));
		// parse accepts several addresses separated by commas.
		mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
		mensaje.setSubject("Reporte de estadísticas");
		MimeBodyPart adjunto = new MimeBodyPart();
		// The PDF is built in memory; nothing is written to disk.
		adjunto.setDataHandler(new DataHandler(new ByteArrayDataSource(JasperExportManager.exportReportToPdf(getPrint()), "application/pdf")));
		adjunto.setFileName("reporte.pdf");
		mensaje.setContent(new MimeMultipart(adjunto));
		Transport.send(mensaje);
	}

	/**
	 * Ejecuta la acción si hay información: con conReporte le pasa getPrint() (sin reporte avisa y
	 * no sigue); con extensión pide dónde guardar y le pasa el archivo sin la extensión (al cancelar
	 * no sigue). Los errores se muestran en un mensaje.
	 */
	private void exportar(String extension, boolean conReporte, Accion accion) {
		// Checked first, so no dialog opens when there is no data.
		if (isEmpty()) {
			JOptionPane.showMessageDialog(getMainFrame(), "No hay información para exportar.");
			return;
		}
		try {
			JasperPrint print = conReporte ? getPrint() : null;
			if (conReporte && print == null) {
				JOptionPane.showMessageDialog(getMainFrame(), "No hay reporte para la selección actual.");
				return;
			}
			File archivo = null;
			if (extension != null) {
				JFileChooser selector = new JFileChooser();
				if (selector.showSaveDialog(getMainFrame()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				String ruta = selector.getSelectedFile().getPath();
				// The extension is stripped so each action adds it back once, avoiding names like
				// "a.xls.xls".
				archivo = new File(ruta.endsWith(extension) ? ruta.substring(0, ruta.length() - extension.length()) : ruta);
			}
			// Any Exception from getPrint or from the action ends in the error dialog below; none
			// reaches the caller.
			accion.ejecutar(print, archivo);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(getMainFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Lo que hace cada exportación con el reporte y el archivo elegido (null si no se piden).
	 */
	interface Accion {
		void ejecutar(JasperPrint print, File archivo) throws Exception;
	}
}
