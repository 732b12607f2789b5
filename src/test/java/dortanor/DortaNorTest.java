/*
 * Exercises DortaNor on a real 200x100 JPanel in a visible JFrame, created on the Swing event
 * thread before each test; after each test the animator is stopped and the frame disposed.
 * Contador counts its simulation steps, records its events, saves the size it saw at
 * initialization, and paints a 10x10 square at its x. Most tests call paso() directly and then
 * read pixels from the animator's _image. Event tests dispatch synthetic events on the event
 * thread, and thread tests poll with esperar.
 */
package dortanor;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Pruebas de DortaNor sobre un JPanel real, mostrado en un JFrame.
 */
public class DortaNorTest {

    /** Animable que cuenta sus pasos, anota sus eventos y pinta un cuadrado de 10x10. */
    static class Contador extends Animable {
        /**
         * volatile because the animation thread increments it while the test thread polls it in
         * esperar.
         */
        volatile int simulaciones;
        /**
         * A Vector because events are added on the event thread and read on the test thread.
         */
        final List<String> eventos = new Vector<String>();
        final Color color;
        String inicio;

        Contador(Color color, int x) {
            this.color = color;
            setX(x);
        }

        public void simular() { simulaciones++; }
        public void renderizar(Graphics2D g2) {
            g2.setColor(color);
            g2.fillRect(x(), y(), 10, 10);
        }
        public void inicializarAnimable() { inicio = Animador().ancho() + "x" + Animador().alto(); }
        protected void eventoClicked(MouseEvent e) { eventos.add("click"); }
        protected void eventoMousePressed(MouseEvent e) { eventos.add("press"); }
        protected void eventoMouseReleased(MouseEvent e) { eventos.add("release"); }
        protected void eventoKeyPressed(KeyEvent e) { eventos.add("keyPressed"); }
        protected void eventoKeyReleased(KeyEvent e) { eventos.add("keyReleased"); }
    }

    private JFrame ventana;
    private JPanel panel;
    private DortaNor animador;

    @Before
    public void mostrar() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ventana = new JFrame("prueba");
            panel = new JPanel();
            panel.setPreferredSize(new Dimension(200, 100));
            ventana.add(panel);
            ventana.pack();
            ventana.setVisible(true);
            animador = new DortaNor(panel);
        });
    }

    @After
    public void cerrar() throws Exception {
        animador.detener();
        SwingUtilities.invokeAndWait(() -> ventana.dispose());
    }

    private int pixel(int x, int y) {
        // Masking off the alpha byte lets colours be compared as plain 0xRRGGBB values.
        return ((BufferedImage) animador._image).getRGB(x, y) & 0xFFFFFF;
    }

    private void enviar(AWTEvent e) throws Exception {
        // invokeAndWait returns only after the handlers have run, so assertions see their effects.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(e));
    }

    private MouseEvent mouse(int id) {
        // The event lands at (5, 5), inside the square of a Contador at x 0.
        return new MouseEvent(panel, id, System.currentTimeMillis(), 0, 5, 5, 1, false);
    }

    private KeyEvent tecla(int id) {
        return new KeyEvent(panel, id, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a');
    }

    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Polls every 10 ms for at most 10 seconds; the final assertTrue fails the test if the
        // condition never held.
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite)
            Thread.sleep(10);
        assertTrue(condicion.getAsBoolean());
    }

    @Test
    public void pasoSimulaLosActivosYDibujaLosVisibles() {
        Contador activo = new Contador(Color.red, 0);
        Contador inactivo = new Contador(Color.green, 20);
        Contador invisible = new Contador(Color.blue, 40);
        inactivo.setActivo(false);
        invisible.setVisible(false);
        animador.agregarAnimable(activo);
        animador.agregarAnimable(inactivo);
        animador.agregarAnimable(invisible);

        animador.paso();
        animador.paso();

        // Two steps give two simulations for the active one. The inactive one is still drawn
        // (green at 25, 5), the invisible one is not, and untouched background reads black.
        assertEquals(2, activo.simulaciones);
        assertEquals(0, inactivo.simulaciones);
        assertEquals(0xFF0000, pixel(5, 5));
        assertEquals(0x00FF00, pixel(25, 5));
        assertEquals(0x000000, pixel(45, 5));
        assertEquals(0x000000, pixel(100, 50));
    }

    @Test
    public void agregarAnimableOrdenaElDibujoEInicializa() {
        Contador medio = new Contador(Color.red, 0);
        Contador arriba = new Contador(Color.green, 5);
        Contador abajo = new Contador(Color.blue, 0);
        animador.agregarAnimable(medio);
        animador.agregarAnimable(arriba);
        // Index 0 puts abajo first in drawing order, so medio, drawn later at the same x, covers
        // it (red at 2, 2). arriba, drawn after medio, covers the overlap from x 5 (green at 7,
        // 2).
        animador.agregarAnimable(abajo, 0);

        animador.paso();

        assertEquals(0xFF0000, pixel(2, 2));
        assertEquals(0x00FF00, pixel(7, 2));
        // The panel's preferred size of 200x100, applied by pack, is what the animable sees when
        // initialized.
        assertEquals("200x100", abajo.inicio);
    }

    @Test
    public void sacarAnimableYClearLoQuitanDeLaAnimacion() throws Exception {
        Contador sacado = new Contador(Color.red, 0);
        Contador terminado = new Contador(Color.green, 20);
        Contador queda = new Contador(Color.blue, 40);
        sacado.setInteractivo(true);
        animador.agregarAnimable(sacado);
        animador.agregarAnimable(terminado);
        animador.agregarAnimable(queda);

        animador.sacarAnimable(sacado);
        terminado.terminarAnimacion();
        animador.paso();
        // Counted after the first step, so the second step proves the removed animable is no
        // longer simulated.
        int simulaciones = sacado.simulaciones;
        animador.paso();
        enviar(mouse(MouseEvent.MOUSE_CLICKED));

        assertEquals(simulaciones, sacado.simulaciones);
        assertTrue(sacado.eventos.isEmpty());
        assertEquals(0x000000, pixel(5, 5));
        assertEquals(0x000000, pixel(25, 5));
        assertEquals(0x0000FF, pixel(45, 5));

        // queue had two simulations from the earlier steps; after clear it gains none and is no
        // longer drawn.
        animador.clear();
        animador.paso();
        assertEquals(2, queda.simulaciones);
        assertEquals(0x000000, pixel(45, 5));
    }

    @Test
    public void losEventosDelMouseYDelTecladoLleganSoloALosInteractivos() throws Exception {
        Contador interactivo = new Contador(Color.red, 0);
        Contador quieto = new Contador(Color.green, 20);
        interactivo.setInteractivo(true);
        animador.agregarAnimable(interactivo);
        animador.agregarAnimable(quieto);

        enviar(mouse(MouseEvent.MOUSE_CLICKED));
        enviar(mouse(MouseEvent.MOUSE_PRESSED));
        enviar(mouse(MouseEvent.MOUSE_RELEASED));
        enviar(tecla(KeyEvent.KEY_PRESSED));
        enviar(tecla(KeyEvent.KEY_RELEASED));
        // The interactive animable receives every event, in dispatch order.
        assertEquals(Arrays.asList("click", "press", "release", "keyPressed", "keyReleased"), interactivo.eventos);
        assertTrue(quieto.eventos.isEmpty());
        // el panel toma el foco del teclado de la ventana
        assertSame(panel, ventana.getFocusTraversalPolicy().getDefaultComponent(ventana));

        // Changing interactivity after adding takes effect for the next event.
        interactivo.setInteractivo(false);
        quieto.setInteractivo(true);
        enviar(mouse(MouseEvent.MOUSE_CLICKED));
        assertEquals(5, interactivo.eventos.size());
        assertEquals(Arrays.asList("click"), quieto.eventos);
    }

    @Test
    public void iniciarYDetenerManejanElThread() throws Exception {
        Contador contador = new Contador(Color.red, 0);
        animador.agregarAnimable(contador);

        animador.iniciar();
        assertTrue(animador.animando());
        // The animation runs on its own thread, so progress is awaited instead of checked at once.
        esperar(() -> contador.simulaciones > 2);

        animador.detener();
        assertFalse(animador.animando());

        int simulaciones = contador.simulaciones;
        animador.iniciar();
        // A stopped animator can be started again and keeps simulating.
        esperar(() -> contador.simulaciones > simulaciones + 2);
        assertTrue(animador.animando());
    }

    @Test
    public void alRedimensionarSigueElTamanoYConservaElAntialiasing() throws Exception {
        animador.antialiasing(true);
        SwingUtilities.invokeAndWait(() -> panel.setSize(300, 150));
        SwingUtilities.invokeAndWait(() -> { }); // el EDT ya manejó el cambio de tamaño

        assertEquals(300, animador.ancho());
        assertEquals(300, animador._image.getWidth(null));
        assertEquals(150, animador.alto());
        assertEquals(150, animador._image.getHeight(null));
        // Antialiasing set before the resize still applies to the new image.
        assertTrue(animador.getAntialiasing());
    }
}
