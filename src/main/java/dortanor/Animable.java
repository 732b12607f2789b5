package dortanor;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Un animable es un objeto que soporta los comportamientos de
 * las clases Animacion y ItemGrafico. Por lo tanto es una gran
 * base para construir nuevas clases de un manejo sofisticado,
 * con eventos de teclado y mouse, con objetos en movimiento contínuo,
 * con etc.
 */
public abstract class Animable {

   private boolean _activo = true;
   private boolean _visible = true;
   private boolean _interactivo = false;
   private DortaNor _animador = null;
   private boolean _sacarDeLaAnimacion = false;
   private double _x, _y;
   
   /* SIMULAR */
   
   public abstract void simular();
   
   /* RENDERIZAR */
   
   public abstract void renderizar(Graphics2D g2);
   
   /* PROPIEDADES */
   
   public boolean activo() { return _activo; }
   public void setActivo(boolean valor) { _activo = valor; }
   
   public boolean visible() { return _visible; }
   public void setVisible(boolean valor) { _visible = valor; }
   
   public boolean interactivo() { return _interactivo; }
   /**
    * Registers with the animator only on an actual change; before the item is added,
    * agregarAnimable picks up the flag itself.
    */
   public void setInteractivo(boolean valor) { 
       if (_interactivo != valor) {
           _interactivo = valor;
           // sin animador todavia: se registrara al agregarlo
           if (_animador != null)
               _animador.estadoInteractivoCambiado(this);
       }
   }
   
   /* EVENTOS */
   
   protected void eventoClicked(MouseEvent e) { }
   protected void eventoMousePressed(MouseEvent e) { }
   protected void eventoMouseReleased(MouseEvent e) { }
   protected void eventoKeyPressed(KeyEvent e) { }
   protected void eventoKeyReleased(KeyEvent e) { }
   
   /* ANIMADOR */
   
   void setAnimador(DortaNor animador) { _animador = animador; }
   public DortaNor Animador() { return _animador; }
   
   /**
    * Cierra el 'animable' y lo saca del animador al proximo 
    * ciclo de la animación.
    */
   public void terminarAnimacion() { _sacarDeLaAnimacion = true; }
   /**
    * Set once by terminarAnimacion and never cleared; DortaNor checks it after each simulation
    * step and removes the item even while it is inactive.
    */
   boolean sacarDeLaAnimacion() { return _sacarDeLaAnimacion; }
   
   /* UTILIDADES */
   
   /**
    * Este evento es llamado por el DortaNor cuando el objeto 
    * es agregado a una animacion de itemsGraficos. Esto ocurre 
    * en el método agregarAnimable() y agregarAnimable(int). Por 
    * defecto no hace nada, pero permite conocer el alto y ancho 
    * del panel, por lo cual podemos indicar una posición inicial.
    * Es muy útil que las subclases lo implementen.
    */
   public void inicializarAnimable() { }

   /* POSICION X, Y */
   
   public void setX(double x) { _x = x; }
   public void setY(double y) { _y = y; }

   /**
    * Rounds to the nearest pixel with halves going up: 2.5 gives 3, -2.5 gives -2.
    */
   public int x() { return (int)Math.round(_x); }
   public int y() { return (int)Math.round(_y); }
   
   public double xD() { return _x; }
   public double yD() { return _y; }
}
