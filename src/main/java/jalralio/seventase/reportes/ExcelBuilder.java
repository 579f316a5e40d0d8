package jalralio.seventase.reportes;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;

/**
 * Escribe los reportes en Excel (.xls): la empresa, el título, los encabezados y una fila por
 * periodo, con el importe en el formato del patrón.
 */
public class ExcelBuilder {

	private final String empresa;
	/**
	 * Se guarda como lo da el llamador; no se usa.
	 */
	private final byte b;
	private final String pattern;

	public ExcelBuilder(String empresa, byte b, String pattern) {
		this.empresa = empresa;
		this.b = b;
		this.pattern = pattern;
	}

	public File buildReportePorHoras(ArrayList<DataTime> lista, File destino, String titulo) {
		return escribir(ObjetoBuilder.toSimpleObjetoTiempo(lista), destino, titulo, false);
	}

	public File buildReportePorHorasNombre(ArrayList<DataNameTime> lista, File destino, String titulo) {
		return escribir(ObjetoBuilder.toSimpleObjetoTiempoName(lista), destino, titulo, true);
	}

	/**
	 * Con modox 2 (la vista combinada) se agrega la columna Nombre; igual en los demás periodos.
	 */
	public File buildReporteSemanal(ArrayList<SimpleObjetoSemanal> filas, File destino, int modox) {
		return escribir(filas, destino, "Reporte semanal", modox == 2);
	}

	public File buildReporteMensual(ArrayList<SimpleObjetoMensual> filas, File destino, int modox) {
		return escribir(filas, destino, "Reporte mensual", modox == 2);
	}

	public File buildReporteBimestral(ArrayList<SimpleObjetoBimestral> filas, File destino, int modox) {
		return escribir(filas, destino, "Reporte bimestral", modox == 2);
	}

	public File buildReporteTrimestral(ArrayList<SimpleObjetoTrimestral> filas, File destino, int modox) {
		return escribir(filas, destino, "Reporte trimestral", modox == 2);
	}

	public File buildReporteSemestral(ArrayList<SimpleObjetoSemestral> filas, File destino, int modox) {
		return escribir(filas, destino, "Reporte semestral", modox == 2);
	}

	/**
	 * Escribe destino más ".xls" y lo devuelve.
	 */
	private File escribir(List<? extends SimpleObjetoTiempo> filas, File destino, String titulo, boolean nombre) {
		// Always appends ".xls", so destino should come without it: "reporte" becomes
		// "reporte.xls".
		File archivo = new File(destino.getAbsolutePath() + ".xls");
		try (HSSFWorkbook libro = new HSSFWorkbook()) {
			HSSFSheet hoja = libro.createSheet("Reporte");
			// One shared style serves every amount cell, which keeps the .xls file under its limit
			// on cell styles.
			HSSFCellStyle estilo = libro.createCellStyle();
			estilo.setDataFormat(libro.createDataFormat().getFormat(getFormatoExcel()));
			// Rows 0 to 2 hold the company, the title and the headers. Data rows start at 3
			// because each one takes getLastRowNum() + 1.
			hoja.createRow(0).createCell(0).setCellValue(empresa);
			hoja.createRow(1).createCell(0).setCellValue(titulo);
			List<String> columnas = nombre ? List.of("Periodo", "Nombre", "Importe") : List.of("Periodo", "Importe");
			HSSFRow encabezado = hoja.createRow(2);
			for (int i = 0; i < columnas.size(); i++) {
				encabezado.createCell(i).setCellValue(columnas.get(i));
				// Width is counted in 1/256 of a character, so this is 24 characters.
				hoja.setColumnWidth(i, 24 * 256);
			}
			for (SimpleObjetoTiempo fila : filas) {
				HSSFRow renglon = hoja.createRow(hoja.getLastRowNum() + 1);
				renglon.createCell(0).setCellValue(fila.getPeriodo());
				if (nombre) {
					renglon.createCell(1).setCellValue(fila.getNombre());
				}
				// The amount always goes in the last column: column 1 without Nombre, column 2
				// with it.
				HSSFCell importe = renglon.createCell(columnas.size() - 1);
				importe.setCellValue(fila.getImporte());
				importe.setCellStyle(estilo);
			}
			libro.write(archivo);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return archivo;
	}

	/**
	 * El patrón con el prefijo de moneda entre comillas, como lo pide Excel; las comillas simples
	 * del patrón de DecimalFormat se quitan.
	 */
	private String getFormatoExcel() {
		// Replacing 0 with # finds the first digit placeholder of either kind. The pattern must
		// contain one, or substring(0, -1) throws.
		int inicio = pattern.replace('0', '#').indexOf('#');
		String prefijo = pattern.substring(0, inicio).replace("'", "");
		// Example: "'$'#,##0.00" gives the prefix $ and the format "\"$\"#,##0.00".
		return (prefijo.isEmpty() ? "" : "\"" + prefijo + "\"") + pattern.substring(inicio);
	}
}
