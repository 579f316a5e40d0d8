package jalralio.seventase.reportes;

import jalralio.sutil.fx.interfaces.TableViewData;

/**
 * Fila de un reporte: periodo, nombre de la serie e importe. Las filas de cada periodo la extienden.
 */
public class SimpleObjetoTiempo implements TableViewData {

	/**
	 * Immutable: every field is set once, in the constructor.
	 */
	private final String periodo;
	private final String nombre;
	private final double importe;

	public SimpleObjetoTiempo(String periodo, String nombre, double importe) {
		this.periodo = periodo;
		this.nombre = nombre;
		this.importe = importe;
	}

	/**
	 * JRBeanCollectionDataSource sees these getters as the fields periodo, nombre and importe.
	 */
	@Override
	public String getPeriodo() {
		return periodo;
	}

	@Override
	public String getNombre() {
		return nombre;
	}

	@Override
	public double getImporte() {
		return importe;
	}
}
