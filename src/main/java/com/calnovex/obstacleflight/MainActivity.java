/*
 * Hosts the GL simulation view full screen and saves and restores its simulation across recreation
 * under the bundle key "Simulation". Lifecycle calls are forwarded to the view. Work that touches
 * the renderer's simulation or players is queued with queueEvent, so it runs on the view's own
 * thread in the order it was submitted. A back press pauses the simulation while an exit dialog is
 * shown, and the earlier running state comes back if the user stays.
 */
package com.calnovex.obstacleflight;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calnovex.util.MediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class MainActivity extends AppCompatActivity {

	private GLSimulationView glSimulationView;

	/**
	 * The simulation's isUpdating as it was when back was pressed; it is written and read only
	 * inside queued runnables, so only one thread touches it.
	 */
	boolean backPressedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exceptions reaching this thread's handler are printed and then passed on to the default
		// handling through the thread's group, which reports them and ends the app.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable exception) {
				System.out.println(thread.getName() + " throws exception: " + exception);
				thread.getThreadGroup().uncaughtException(thread, exception);
			}
		});
		this.glSimulationView = new GLSimulationView(this);
		// Replaces the renderer's fresh simulation with the saved one before the view is shown;
		// the key must match the one written in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("Simulation")) {
			this.glSimulationView.renderer.simulation = (Simulation) savedInstanceState.getSerializable("Simulation");
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(this.glSimulationView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Simulation", this.glSimulationView.renderer.simulation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposal runs on the GL thread through queueEvent, in order with other queued GL work. The
		// view ends its GL thread when it is detached, dropping what is still queued, so this waits
		// until the disposal has run.
		final CountDownLatch disposed = new CountDownLatch(1);
		this.glSimulationView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.this.glSimulationView.renderer.soundPlayer != null) {
					MainActivity.this.glSimulationView.renderer.soundPlayer.dispose();
				}
				if (MainActivity.this.glSimulationView.renderer.mediaPlayer != null) {
					MainActivity.this.glSimulationView.renderer.mediaPlayer.dispose();
				}
				disposed.countDown();
			}
		});
		try {
			// Waits at most one second; on timeout, destruction carries on without knowing whether
			// the players were disposed.
			disposed.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.glSimulationView.onPause();
		// Queued after onPause, this stops the music only if a player exists and is currently
		// playing.
		this.glSimulationView.queueEvent(new Runnable() {
			@Override
			public void run() {
				final MediaPlayer mediaPlayer = MainActivity.this.glSimulationView.renderer.mediaPlayer;
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.glSimulationView.onResume();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MainActivity.this.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						MainActivity.this.glSimulationView.queueEvent(new Runnable() {
							@Override
							public void run() {
								// Restores the running state saved before the dialog: a simulation
								// that was updating resumes, and one that was already stopped
								// stays stopped.
								if (MainActivity.this.glSimulationView.renderer.simulation.isUpdating != MainActivity.this.backPressedState) {
									MainActivity.this.glSimulationView.renderer.simulation.isUpdating = MainActivity.this.backPressedState;
								}
							}
						});
					}
				});
		this.glSimulationView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// The net effect is to save isUpdating and then stop updates; for example, a
				// running simulation saves true and is set to false.
				if (MainActivity.this.glSimulationView.renderer.simulation.isUpdating != MainActivity.this.backPressedState) {
					MainActivity.this.backPressedState = MainActivity.this.glSimulationView.renderer.simulation.isUpdating;
				}
				if (MainActivity.this.glSimulationView.renderer.simulation.isUpdating) {
					MainActivity.this.glSimulationView.renderer.simulation.isUpdating = false;
				}
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
