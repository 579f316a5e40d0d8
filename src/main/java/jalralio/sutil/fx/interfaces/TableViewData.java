package jalralio.sutil.fx.interfaces;

/**
 * Fila de la tabla de estadísticas: periodo, nombre de la serie e importe.
 */
public interface TableViewData {

	String getPeriodo();

	String getNombre();

	/**
	 * The raw amount; the table formats it with its DecimalFormat.
	 */
	double getImporte();
}
