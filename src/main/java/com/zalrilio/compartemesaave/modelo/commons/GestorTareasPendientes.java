/*
 * Keeps a list of Runnables that can later be run in one batch or dropped without running.
 */
package com.zalrilio.compartemesaave.modelo.commons;

import java.util.ArrayList;

/**
 * Gestor de tareas pendientes: tasks waiting for the Facebook answer. MainActivity runs them when
 * the session state changes or the activity stops, and discards them when it closes the session.
 */
public class GestorTareasPendientes {

	/**
	 * Nothing here locks the list, so callers must use it from a single thread.
	 */
	private ArrayList<Runnable> mTareas = new ArrayList<Runnable>();

	/**
	 * Ejecuta las tareas pendientes y vacía la lista. The list is emptied before the tasks run, so
	 * each task runs once.
	 */
	public void ejecutarTareas() {
		// The loop iterates over this copy. A task that touches mTareas during the loop changes
		// the emptied original instead, so no ConcurrentModificationException is thrown.
		ArrayList<Runnable> tareas = new ArrayList<Runnable>(mTareas);
		mTareas.clear();
		for (Runnable tarea : tareas) {
			tarea.run();
		}
	}

	/**
	 * Descarta las tareas pendientes sin ejecutarlas / Discards the pending tasks.
	 */
	public void vaciar() {
		mTareas.clear();
	}

}
