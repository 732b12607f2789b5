/*
 * Runs a loop on its own thread that, in each step, first simulates and then draws a list of
 * Animable items into an off-screen image the size of a Swing panel, then copies that image onto
 * the panel. Items are kept in drawing order. A second list holds only the items flagged as
 * interactive, and listeners on the panel forward mouse clicks, presses and releases and key
 * presses and releases to them. An item that asks to leave is removed during the next simulation
 * pass, not at once. The add, remove, simulate, render and mouse-event methods synchronize on the
 * instance.
 */
package dortanor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Esta clase es la que corre la animación en su propio
 * Thread sobre un JPanel en el que se puede dibujar o 
 * renderizar.
 * 
 */
public class DortaNor
        implements Runnable {

    /* ATRIBUTOS */
    private Vector<Animable> _items;
    /**
     * Holds the items of _items that receive input events; agregarInteractivo keeps it free of
     * duplicates.
     */
    private Vector<Animable> _itemsInteractivos;
    /**
     * The pause after each step is 1000 / _fps milliseconds in integer division, so 24 gives 41
     * ms, or about 24.4 steps per second.
     */
    private int _fps = 24;
    private Thread _animador;
    /**
     * Read by the loop in run; it stays true until run starts and clears it.
     */
    private boolean _detener;
    private JPanel _lienzo;
    
    /**
     * Frames are drawn here first and then copied whole, so the panel only receives finished
     * frames.
     */
    Graphics2D _offscreen;
    Image _image;
    
    public static String version() { return "DortaNor v2.0"; }

    public DortaNor(JPanel lienzo) {
        _items = new Vector<Animable>();
        _itemsInteractivos = new Vector<Animable>();
        _detener = true;
        _lienzo = lienzo;
        // The panel must already have a positive size, because BufferedImage rejects a zero width
        // or height.
        _image = new BufferedImage(lienzo.getWidth(), lienzo.getHeight(), BufferedImage.TYPE_INT_RGB);
        
        // This thread is created but never started; iniciar replaces it with a fresh one.
        _animador = new Thread(this);
        
        _offscreen = (Graphics2D)_image.getGraphics();
        
        // On resize, the buffer is rebuilt to match the new panel size.
        _lienzo.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                lienzoResized(evt);
            }
        });
        
        _lienzo.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                eventoClicked(e);
            }
            public void mousePressed(MouseEvent e) {
                eventoPressed(e);
            }
            public void mouseReleased(MouseEvent e) {
                eventoReleased(e);
            }
            public void mouseEntered(MouseEvent e) { }
            public void mouseExited(MouseEvent e) { }
        });
        
        // The panel must be focusable for key events to reach the listener below.
        _lienzo.setFocusable(true);
        _lienzo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                eventoKeyPressed(e);
            }
            @Override
            public void keyReleased(KeyEvent e) {
                eventoKeyReleased(e);
            }
        });
    }
    

    /* AUXILIARES */
    
    public int alto() { return _lienzo.getHeight(); }
    public int ancho() { return _lienzo.getWidth(); }
    
    private void lienzoResized(ComponentEvent e) {
        // The old hints are copied so that the antialiasing setting survives the new buffer.
        RenderingHints hints = _offscreen.getRenderingHints();
        _image = new BufferedImage(_lienzo.getWidth(), _lienzo.getHeight(), BufferedImage.TYPE_INT_RGB);
        _offscreen = (Graphics2D)_image.getGraphics();
        _offscreen.setRenderingHints(hints);
    }
    
    
    /* PRINCIPAL */
    
    /**
     * Inicia la animación.
     */
    public void iniciar() {
        // A Thread cannot be started twice, so a new one is made whenever the previous one has
        // finished.
        if (!_animador.isAlive()) {
            _animador = new Thread(this);
            _animador.start();
        }
    }
    
    /**
     * Detiene la animación.
     */
    public void detener() {
        if (_animador.isAlive()) {
            // The loop sees the flag only after the current step and its sleep, so join waits up
            // to 5 seconds for it to finish.
            _detener = true;

            try {
                _animador.join(5000);
            } catch (InterruptedException ex) {
                Logger.getLogger(DortaNor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Metodo utilizado por el Thread, para iniciar la animacion en el mismo.
     */
    public void run() {
        try {
            // The flag is cleared here, so a detener call made before the thread starts is
            // overwritten.
            _detener = false;
            
            while (!_detener) {
                paso();
                Thread.sleep(1000 / _fps);
            }

        } catch (InterruptedException ex) {
            Logger.getLogger(DortaNor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Simula y renderiza un paso de la animacion.
     */
    public void paso() {
        // Steps are skipped while the panel is not valid, such as before it has been laid out.
        if (_lienzo.isValid()) {
            simular();
            renderizar();
        }
    }
    
    private synchronized void simular() {
        Animable animable;
        
        // An index loop is used because eliminarItem shrinks _items during the pass; i-- revisits
        // the same index. Example: removing index 2 of 5 shifts the old index 3 down to 2, and
        // that item is then simulated in the same pass.
        for (int i = 0; i < _items.size(); i++) {
            animable = _items.elementAt(i);
            
            // simular
            if (animable.activo())
                animable.simular();

            // eliminar si pidio que lo sacara de la animacion
            if (animable.sacarDeLaAnimacion()) {
                eliminarItem(animable);
                i--;
            }
        }
        
    }

    private synchronized void renderizar() {
        // pintar el fondo
        _offscreen.setColor(Color.black);
        // Filling with black erases the previous frame before the items are drawn.
        _offscreen.fillRect(0, 0, _lienzo.getWidth(), _lienzo.getHeight());
        
        // renderizar items
        Iterator<Animable> items = _items.iterator();
        // Items are drawn in list order, so later items paint over earlier ones.
        while (items.hasNext()) {
            Animable animable = items.next();
            if (animable.visible())
                animable.renderizar(_offscreen);
        }
        
        // autorenderizar
        _lienzo.getGraphics().drawImage(_image, 0, 0, _lienzo);
    }
    
    /**
     * Activa o desactiva el anti aliasing.
     */
    public void antialiasing(boolean on) {
        if (on)
        	_offscreen.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        else
        	_offscreen.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    
    /**
     * Retorna 'true' si el antialiasing está activo.
     */
    public boolean getAntialiasing() {
        return _offscreen.getRenderingHint(RenderingHints.KEY_ANTIALIASING).equals(RenderingHints.VALUE_ANTIALIAS_ON);
    }
    
    
    /* ITEMS */
    
    private synchronized void agregarInteractivo(Animable item) {
        // Only items flagged as interactive are added, and each one only once.
        if (item.interactivo() && _itemsInteractivos.indexOf(item) == -1)
            _itemsInteractivos.add(item);
    }

    public synchronized void sacarInteractivo(Animable item) {
        _itemsInteractivos.remove(item);
    }

    // los agrega al final (arriba). los mas recientes dibujan sobre los anteriores

    /**
     * Agrega una animable o un ItemGrafico a la animacion.
     * Se agregara al final, por lo que se mostrara sobre los otros.
     */
    public synchronized void agregarAnimable(Animable item) {
        // setAnimador runs first so that later setInteractivo calls notify this instance.
        // inicializarAnimable runs last, when the item can already reach alto and ancho through
        // Animador.
        _items.add(item);
        item.setAnimador(this);
        agregarInteractivo(item);
        item.inicializarAnimable();
    }

    private void eliminarItem(Animable item) {
        _items.remove(item);
        sacarInteractivo(item);
    }

    /**
     * Agrega una animable o un ItemGrafico a la animacion.
     * Se agregara en pos, por lo que se mostrara entre otros.
     * @param item El item a agregar.
     * @param pos Indice de agregado.
     */
    public synchronized void agregarAnimable(Animable item, int pos) {
        // pos must be between 0 and the current size, or Vector.add throws.
        _items.add(pos, item);
        item.setAnimador(this);
        agregarInteractivo(item);
        item.inicializarAnimable();
    }

    public synchronized void sacarAnimable(Animable item) {
        // This only sets the flag; simular removes the item from both lists in its next pass.
        item.terminarAnimacion(); // la animacion se encargara de sacarlo
    }

    public synchronized void clear() {
        // Unlike sacarAnimable, this empties both lists at once, without waiting for the next
        // step.
        _items.clear();
        _itemsInteractivos.clear();
    }

    /**
     * Retorna 'true' si se está ejecutando la animación.
     */
    public boolean animando() {
        return _animador.isAlive();
    }
    
    /**
     * Called by Animable.setInteractivo only when the flag actually changes.
     */
    void estadoInteractivoCambiado(Animable animable) {
        if (animable.interactivo())
            agregarInteractivo(animable);
        else sacarInteractivo(animable);
    }
    
    /**
     * Every interactive item receives every click in insertion order, with no check of the pointer
     * position.
     */
    private synchronized void eventoClicked(MouseEvent e) {
        Iterator<Animable> items = _itemsInteractivos.iterator();
        
        while (items.hasNext()) {
            items.next().eventoClicked(e);
        }
    }
    
    private synchronized void eventoPressed(MouseEvent e) {
        Iterator<Animable> items = _itemsInteractivos.iterator();
        
        while (items.hasNext()) {
            items.next().eventoMousePressed(e);
        }
    }
    
    private synchronized void eventoReleased(MouseEvent e) {
        Iterator<Animable> items = _itemsInteractivos.iterator();
        
        while (items.hasNext()) {
            items.next().eventoMouseReleased(e);
        }
    }
    
    /**
     * Key events are forwarded the same way to every interactive item, regardless of position.
     */
    private void eventoKeyPressed(KeyEvent e) {
        Iterator<Animable> items = _itemsInteractivos.iterator();
        
        while (items.hasNext()) {
            items.next().eventoKeyPressed(e);
        }
    }
    
    private void eventoKeyReleased(KeyEvent e) {
        Iterator<Animable> items = _itemsInteractivos.iterator();
        
        while (items.hasNext()) {
            items.next().eventoKeyReleased(e);
        }
    }
}
