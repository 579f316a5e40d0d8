package jalralio.sutil.fx.chart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.FutureTask;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import javax.imageio.ImageIO;

import jalralio.sutil.fx.PopOver;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Utilidades de las gráficas: el modo automático, la imagen y los avisos de los puntos.
 */
public class ChartEngine {

	/**
	 * El periodo que usa AUTOMATICO para el lapso de desde a hasta.
	 */
	public static Modo getModo(LocalDate desde, LocalDate hasta) {
		// The end date is excluded: 2024-01-01 to 2024-02-01 is 31 days and gives DIAS, one more
		// day gives SEMANAS. A reversed range is negative and gives DIAS.
		long dias = ChronoUnit.DAYS.between(desde, hasta);
		if (dias <= 31) {
			return Modo.DIAS;
		} else if (dias <= 92) {
			return Modo.SEMANAS;
		} else if (dias <= 366) {
			return Modo.MESES;
		} else if (dias <= 731) {
			return Modo.BIMESTRES;
		} else if (dias <= 1096) {
			return Modo.TRIMESTRES;
		} else if (dias <= 1827) {
			return Modo.SEMESTRES;
		}
		return Modo.ANIOS;
	}

	/**
	 * Imagen PNG del nodo, tomada en el hilo de JavaFX.
	 */
	public static InputStream getInputStream(Node node) {
		// snapshot has to run on the JavaFX thread.
		FutureTask<InputStream> tarea = new FutureTask<>(() -> {
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			ImageIO.write(SwingFXUtils.fromFXImage(node.snapshot(null, null), null), "png", salida);
			return new ByteArrayInputStream(salida.toByteArray());
		});
		// On the JavaFX thread the task runs now; queueing it there and waiting would never
		// return.
		if (Platform.isFxApplicationThread()) {
			tarea.run();
		} else {
			Platform.runLater(tarea);
		}
		try {
			// Blocks the caller until the image has been taken.
			return tarea.get();
		} catch (Exception ex) {
			throw new IllegalStateException("No se pudo tomar la imagen de la gráfica", ex);
		}
	}

	/**
	 * Pasa a la acción el nodo de cada punto de la gráfica y su texto: serie, periodo y valor.
	 */
	private static void puntos(XYChart<String, Number> chart, DecimalFormat format, BiConsumer<Node, String> accion) {
		chart.getData().forEach(serie -> serie.getData().forEach(dato -> {
			// Points without a node yet are skipped and get no handler.
			if (dato.getNode() != null) {
				accion.accept(dato.getNode(), serie.getName() + " " + dato.getXValue() + ": " + format.format(dato.getYValue()));
			}
		}));
	}

	/**
	 * Al pasar sobre un punto se muestra el PopOver con su valor en la etiqueta.
	 */
	public static void addShowPopOver(XYChart<String, Number> chart, DecimalFormat format, PopOver pop, Label label) {
		puntos(chart, format, (node, texto) -> {
			// One label is shared by all points; its text is set on each enter.
			node.setOnMouseEntered(e -> {
				label.setText(texto);
				pop.setContentNode(label);
				pop.show(node);
			});
			node.setOnMouseExited(e -> pop.hide());
		});
	}

	public static void removeShowPopOver(XYChart<String, Number> chart) {
		// The format is only needed to build the text, which is ignored here.
		puntos(chart, new DecimalFormat(), (node, texto) -> {
			node.setOnMouseEntered(null);
			node.setOnMouseExited(null);
		});
	}

	/**
	 * Agrega a cada punto un tooltip con la serie, el periodo y el valor.
	 */
	public static void addExtras(XYChart<String, Number> chart, DecimalFormat format, PopOver pop, Label label) {
		puntos(chart, format, (node, texto) -> Tooltip.install(node, new Tooltip(texto)));
	}
}
