package jalralio.seventase.reportes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Llena la plantilla reporte.jrxml con la empresa, el logotipo, la gráfica y las filas; el
 * reporte resultante se exporta a PDF, se muestra o se imprime.
 */
public class PDFBuilder {

	/**
	 * La plantilla, compilada la primera vez que se usa.
	 */
	private static JasperReport plantilla;

	private final String empresa;
	/**
	 * Se guarda como lo da el llamador; no se usa.
	 */
	private final byte b;
	private final String pattern;

	public PDFBuilder(String empresa, byte b, String pattern) {
		this.empresa = empresa;
		this.b = b;
		this.pattern = pattern;
	}

	/**
	 * La columna Nombre se muestra cuando la etiqueta no está vacía (la vista combinada).
	 */
	public JasperPrint buildJasperPrintHoras(InputStream logo, InputStream grafica, String titulo, String etiqueta, ArrayList<SimpleObjetoTiempo> filas) {
		// etiqueta must not be null. Only whether it is empty matters; its text is not passed to
		// the template.
		return llenar(logo, grafica, titulo, !etiqueta.isEmpty(), filas);
	}

	/**
	 * Con modox 2 (la vista combinada) se muestra la columna Nombre; igual en los demás periodos.
	 */
	public JasperPrint buildJasperPrintSemanal(InputStream logo, InputStream grafica, int modox, ArrayList<SimpleObjetoSemanal> filas) {
		return llenar(logo, grafica, "Reporte semanal", modox == 2, filas);
	}

	public JasperPrint buildJasperPrintMensual(InputStream logo, InputStream grafica, int modox, ArrayList<SimpleObjetoMensual> filas) {
		return llenar(logo, grafica, "Reporte mensual", modox == 2, filas);
	}

	public JasperPrint buildJasperPrintBimestral(InputStream logo, InputStream grafica, int modox, ArrayList<SimpleObjetoBimestral> filas) {
		return llenar(logo, grafica, "Reporte bimestral", modox == 2, filas);
	}

	public JasperPrint buildJasperPrintTrimestral(InputStream logo, InputStream grafica, int modox, ArrayList<SimpleObjetoTrimestral> filas) {
		return llenar(logo, grafica, "Reporte trimestral", modox == 2, filas);
	}

	public JasperPrint buildJasperPrintSemestral(InputStream logo, InputStream grafica, int modox, ArrayList<SimpleObjetoSemestral> filas) {
		return llenar(logo, grafica, "Reporte semestral", modox == 2, filas);
	}

	private JasperPrint llenar(InputStream logo, InputStream grafica, String titulo, boolean nombre, List<? extends SimpleObjetoTiempo> filas) {
		try {
			// The compiled template is static, so every PDFBuilder shares the first compilation.
			// reporte.jrxml is read from this class's package on the classpath.
			if (plantilla == null) {
				plantilla = JasperCompileManager.compileReport(PDFBuilder.class.getResourceAsStream("reporte.jrxml"));
			}
			Map<String, Object> parametros = new HashMap<>();
			// The keys must match the parameter names used in reporte.jrxml.
			parametros.put("EMPRESA", empresa);
			parametros.put("TITULO", titulo);
			// The streams are handed over as they are: the fill reads them, and they are not
			// closed here.
			parametros.put("LOGO", logo);
			parametros.put("GRAFICA", grafica);
			parametros.put("PATRON", pattern);
			parametros.put("NOMBRE", nombre);
			// JRBeanCollectionDataSource reads each row through its getters.
			return JasperFillManager.fillReport(plantilla, parametros, new JRBeanCollectionDataSource(filas));
		} catch (JRException ex) {
			// JRException becomes unchecked. Its message is kept, and ReportBuilder.exportar shows
			// it in the error dialog.
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
