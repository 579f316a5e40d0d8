package jalralio.sutil.com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * SwingWorker que cubre la ventana con un color y un mensaje mientras trabaja.
 */
public abstract class GlassPaneWorker extends SwingWorker<Object, Object> {

	/**
	 * Set on each execute; done restores the pane only for a non-null frame.
	 */
	private JFrame frame;
	/**
	 * The frame's glass pane before the cover, put back in done.
	 */
	private Component anterior;

	/**
	 * Cubre la ventana (si la hay) y empieza el trabajo; el último argumento no se usa aquí.
	 */
	public void execute(Color color, JFrame frame, String mensaje, Object x) {
		this.frame = frame;
		if (frame != null) {
			// The cover is built on the Swing thread; execute below starts the work without
			// waiting for it.
			SwingUtilities.invokeLater(() -> {
				JPanel glass = new JPanel(new BorderLayout()) {
					@Override
					protected void paintComponent(Graphics g) {
						g.setColor(color);
						g.fillRect(0, 0, getWidth(), getHeight());
					}
				};
				// Not opaque, so only paintComponent's color is drawn; a translucent color lets
				// the window show through.
				glass.setOpaque(false);
				glass.add(new JLabel(mensaje, SwingConstants.CENTER));
				// An empty listener still makes the pane receive mouse events, so clicks do not
				// reach the window below.
				glass.addMouseListener(new MouseAdapter() {
				});
				anterior = frame.getGlassPane();
				frame.setGlassPane(glass);
				glass.setVisible(true);
			});
		}
		execute();
	}

	@Override
	protected void done() {
		if (frame != null && anterior != null) {
			frame.getGlassPane().setVisible(false);
			frame.setGlassPane(anterior);
		}
		// get rethrows any exception from doInBackground; here it is only printed.
		try {
			get();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
