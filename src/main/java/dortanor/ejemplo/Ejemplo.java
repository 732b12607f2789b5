/*
 * Builds a 400x300 Swing window whose panel is animated by a DortaNor with one arrow-key-driven
 * square and any number of bouncing balls. The square is interactive, so it gets the panel's
 * clicks and key presses: each click creates a ball at the pointer, and Delete removes the oldest
 * one. Balls are tracked in the square's queue and registered with the animator, which calls their
 * simulate and render methods. main does all the setup on the Swing event thread and sizes the
 * panel with pack before the animator is created.
 */
package dortanor.ejemplo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dortanor.Animable;
import dortanor.DortaNor;

/**
 * Ejemplo de uso de DortaNor: una pelota que rebota en los bordes
 * del panel y un cuadrado que se mueve con las flechas. Un click
 * agrega una pelota donde se hizo y Suprimir saca la más vieja.
 */
public class Ejemplo {

    /**
     * Una pelota que se mueve y rebota en los bordes del panel.
     */
    static class Pelota extends Animable {
        private static final int RADIO = 10;
        /**
         * Pixels moved per simulation step; each new ball starts heading right and down.
         */
        private double _vx = 3, _vy = 2;

        @Override
        public void inicializarAnimable() {
            setX(Animador().ancho() / 2);
            setY(Animador().alto() / 2);
        }

        @Override
        public void simular() {
            // Tests the next position, not the current one: with width 400, RADIO 10, x 389 and
            // _vx 3, 392 exceeds 390, so _vx becomes -3 and the ball moves to 386, never touching
            // the edge.
            if (xD() + _vx < RADIO || xD() + _vx > Animador().ancho() - RADIO)
                _vx = -_vx;
            if (yD() + _vy < RADIO || yD() + _vy > Animador().alto() - RADIO)
                _vy = -_vy;
            setX(xD() + _vx);
            setY(yD() + _vy);
        }

        @Override
        public void renderizar(Graphics2D g2) {
            g2.setColor(Color.orange);
            // fillOval takes the top-left corner, so subtracting RADIO centres the circle on (x,
            // y).
            g2.fillOval(x() - RADIO, y() - RADIO, 2 * RADIO, 2 * RADIO);
        }
    }

    /**
     * Un cuadrado interactivo: se mueve mientras se tiene apretada una
     * flecha, agrega pelotas con el click y las saca con Suprimir.
     */
    static class Cuadrado extends Animable {
        private static final int LADO = 30, VELOCIDAD = 4;
        /**
         * Kept in insertion order, so removeFirst gives the oldest ball; only balls added through
         * agregarPelota are tracked.
         */
        private final Deque<Pelota> _pelotas = new ArrayDeque<Pelota>();
        /**
         * Current step in pixels, set on key press and reset to 0 on release, so the square moves
         * only while an arrow is held.
         */
        private int _vx, _vy;

        public Cuadrado() {
            setInteractivo(true);
            setX(20);
            setY(20);
        }

        /**
         * Relies on the square already being in an animator, as main arranges, because Animador()
         * supplies the one the ball joins.
         */
        public void agregarPelota(Pelota pelota) {
            Animador().agregarAnimable(pelota);
            _pelotas.addLast(pelota);
        }

        @Override
        public void simular() {
            setX(xD() + _vx);
            setY(yD() + _vy);
        }

        @Override
        public void renderizar(Graphics2D g2) {
            g2.setColor(Color.cyan);
            g2.fillRect(x(), y(), LADO, LADO);
        }

        @Override
        protected void eventoClicked(MouseEvent e) {
            Pelota pelota = new Pelota();
            agregarPelota(pelota);
            // The position is set after adding, so the click point wins even if adding centred the
            // ball through inicializarAnimable.
            pelota.setX(e.getX());
            pelota.setY(e.getY());
        }

        @Override
        protected void eventoKeyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_LEFT: _vx = -VELOCIDAD; break;
                // Pressing the opposite arrow overrides the earlier one; the last pressed key sets
                // the direction.
                case KeyEvent.VK_RIGHT: _vx = VELOCIDAD; break;
                case KeyEvent.VK_UP: _vy = -VELOCIDAD; break;
                case KeyEvent.VK_DOWN: _vy = VELOCIDAD; break;
                case KeyEvent.VK_DELETE:
                    // With no balls left, Delete does nothing.
                    if (!_pelotas.isEmpty())
                        Animador().sacarAnimable(_pelotas.removeFirst());
                    break;
            }
        }

        @Override
        protected void eventoKeyReleased(KeyEvent e) {
            switch (e.getKeyCode()) {
                // Releasing either horizontal arrow stops horizontal motion, even if the other is
                // still held.
                case KeyEvent.VK_LEFT: case KeyEvent.VK_RIGHT: _vx = 0; break;
                case KeyEvent.VK_UP: case KeyEvent.VK_DOWN: _vy = 0; break;
            }
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JFrame ventana = new JFrame(DortaNor.version());
                JPanel panel = new JPanel();
                panel.setPreferredSize(new Dimension(400, 300));
                ventana.add(panel);
                ventana.pack();

                // el panel ya tiene su tamaño: el animador crea su imagen con él
                final DortaNor animador = new DortaNor(panel);
                animador.antialiasing(true);
                Cuadrado cuadrado = new Cuadrado();
                animador.agregarAnimable(cuadrado);
                cuadrado.agregarPelota(new Pelota());

                // Closing the window stops the animation before the frame is disposed.
                ventana.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        animador.detener();
                        ventana.dispose();
                    }
                });
                ventana.setVisible(true);
                // The animation starts only after the window is shown.
                animador.iniciar();
            }
        });
    }
}
