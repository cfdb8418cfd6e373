/*
 * Turns touch input on a GL surface into flight-game commands. Gesture-detector callbacks and a
 * two-pointer tracker in onTouchEvent fill pooled GLGestureRunnable objects and pass them to
 * queueEvent, so the listener methods here run later on the GL rendering thread. Those methods
 * read and change renderer.simulation.airPlane. Taps pick one of nine screen cells as locationID.
 * Swipes turn directionID and upID through setDirection and then rebuild the scene in
 * setEnvironment, and two-finger twists roll upID through setUp. onSizeChanged must run first,
 * because the cell borders and swipe thresholds stay zero until it does.
 */
package com.calnovex.obstacleflight;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calnovex.util.Vector;

import java.util.ArrayList;

/**
 * Plays two roles. The GestureDetector.OnGestureListener callbacks only pack event data into
 * runnables. The GLGestureRunnable.Listener methods hold the work that changes the simulation; the
 * queued runnables reach them through their listener field, which is set to this view.
 */
final class GLSimulationView extends GLSurfaceView implements GestureDetector.OnGestureListener,GLGestureRunnable.Listener {

	/**
	 * Static, so all instances share one value. Both start at zero, so any nonzero movement passes
	 * the threshold checks until onSizeChanged sets them. With an xdpi of 400 both become
	 * (int)(0.3 * 400) = 120, so a swipe must cover more than 120 pixels at more than 120 pixels
	 * per second.
	 */
	private static int SWIPE_VELOCITY_THRESHOLD;
	/**
	 * Besides gating swipes, onTouchEvent uses this as the distance each of two fingers must move
	 * from where it landed before a rotation is queued.
	 */
	private static int SWIPE_DISTANCE_THRESHOLD;
	
	/**
	 * Cleared when a second finger touches down and set again only on ACTION_UP or ACTION_CANCEL.
	 * Until then, onFling drops every fling for the rest of a gesture that used two fingers.
	 */
	private boolean fling=true; 

	/**
	 * Pointer IDs of the two fingers used for rotation, with -1 meaning the slot is empty. Slot 1
	 * is filled only on ACTION_DOWN, and slot 2 only on ACTION_POINTER_DOWN while it is empty, so
	 * a third finger is ignored.
	 */
	private int rotationPoint1ID=-1, rotationPoint2ID=-1;
	/**
	 * Armed on ACTION_DOWN and cleared after one rotation event is queued. Each touch sequence
	 * therefore yields at most one rotation, however long the fingers keep turning.
	 */
	private boolean rotate=false;
	/**
	 * Where each tracked finger first landed. Moves never update these, so both the rotation
	 * vector and its distance checks are measured against the touch-down positions.
	 */
	private float rotationPoint1X=0, rotationPoint1Y=0, rotationPoint2X=0, rotationPoint2Y=0;
	
	/**
	 * Borders of the 3-by-3 tap grid used by onPush and onLongPush, set in onSizeChanged. For a
	 * 1080 by 1920 view they are 360 and 720 across, and 640 and 1280 down.
	 */
	private float viewWidthOneThird=0, viewWidthTwoThirds=0;
	private float viewHeightOneThird=0, viewHeightTwoThirds=0;
	
	// ################################## MEMBERS ################################## 
	
	private Context context;	
	/**
	 * Owns the simulation and the on-screen buttons that every listener method reads through
	 * renderer.simulation and the renderer's button fields.
	 */
	public GLES20Renderer renderer;
	/**
	 * Receives every touch event first in onTouchEvent. Its callbacks below package taps, presses
	 * and flings for the GL thread.
	 */
	private GestureDetector detector;
	
	/**
	 * Only this constructor builds the context, renderer and gesture detector that the input
	 * methods read.
	 */
	GLSimulationView(Activity activity) {
		super(activity);
		// The application context is kept to reach display metrics in onSizeChanged and to build
		// the detector.
		context=activity.getApplicationContext();		
		renderer=new GLES20Renderer(activity);		
		// GLSurfaceView requires the client version to be chosen before setRenderer, which starts
		// the render thread. Version 2 matches the GLES20 renderer.
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		this.detector = new GestureDetector(context, this);
	}

	public GLSimulationView(Context context) {
		super(context);
	}

    public GLSimulationView(Context context, AttributeSet attrs){
    	super(context, attrs);    	
    }
	
	/**
	 * Recomputes the thresholds and the grid borders from the new size on every size change, so
	 * both track the current view and display.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	// xdpi is horizontal pixels per inch, so this is 0.3 inch in pixels. The same number
    	// serves as the pixel distance threshold and as the pixel-per-second velocity threshold; a
    	// 160 dpi screen gives 48.
    	SWIPE_DISTANCE_THRESHOLD=SWIPE_VELOCITY_THRESHOLD=(int) (0.3F * dm.xdpi);		
		
		viewWidthOneThird=w/3F;
		viewWidthTwoThirds=viewWidthOneThird*2F;
		viewHeightOneThird=h/3F;
		viewHeightTwoThirds=viewHeightOneThird*2F;
	}
	
	/**
	 * Turns a two-finger twist into a 90-degree roll. distance1 is the vector from finger 1 to
	 * finger 2 at touch-down, and distance2 is the same vector at the move that passed the
	 * thresholds; onTouchEvent builds both.
	 */
	@Override
	public void onRotation(float distance1X, float distance1Y,float distance2X, float distance2Y) {
		final Simulation simulation = this.renderer.simulation;
		final AirPlane airPlane=simulation.airPlane;		
		
		// Rolling is ignored unless the plane is flying and the simulation is running, so a twist
		// on a paused or stopped game changes nothing.
		if (airPlane.state!=AirPlane.FLIGHT || !simulation.isUpdating) return;
		// The old up index is saved before setUp changes upID, because the loop below needs the
		// position table of the previous orientation.
		airPlane.upPreviousID = airPlane.upID;
		
		// The sign of this cross product decides the turn. A start of (100, 0) and an end of (0,
		// -100), which points up the screen, give 0*0 - 100*(-100) = 10000 > 0: counter-clockwise
		// as seen on a screen whose y grows downward. An exact zero, with the fingers parallel,
		// falls to the clockwise branch.
		if (distance1Y*distance2X-distance1X*distance2Y>0F) { // COUNTER_CLOCK_WISE
    		setUp(GLRotationGesture.COUNTER_CLOCK_WISE);
    	} else { // CLOCK_WISE
    		setUp(GLRotationGesture.CLOCK_WISE);
    	}
		
		// keep the plane at the same spatial location after the up vector changed
		for (int i=0; i<9; ++i) {
			// The == compares Vector references, so a match needs both tables to hold the very
			// same object for that spot. The first of the nine cells that matches becomes
			// locationID. If none matches, locationID keeps its old value, which is now read
			// against the new up table.
			if (airPlane.desiredPositions[airPlane.directionID][airPlane.upPreviousID][airPlane.locationID]==airPlane.desiredPositions[airPlane.directionID][airPlane.upID][i]) {
				airPlane.locationID=i;
				return;
			}
		}	
	}
	
	/**
	 * Handles a tap by the plane's state. STOP checks Start and then the one sound button that is
	 * shown. FLIGHT checks Play while paused, or Pause while running, before falling back to the
	 * grid. DESTROYED checks Restart, and any other state does nothing.
	 */
	@Override
	public void onPush(float x, float y) {		
		final Simulation simulation = this.renderer.simulation;
		final AirPlane airPlane=simulation.airPlane;		
		// Start is tested first, so a tap that lies inside both Start and a sound button only
		// starts.
		if (airPlane.state==AirPlane.STOP) {			
			if (this.renderer.b_Start.checkForTap(x, y)) {
				this.renderer.b_Start.onTap();
			}
			else if (!this.renderer.isMuted) {
				if (this.renderer.b_SoundOff.checkForTap(x, y)) {
					this.renderer.b_SoundOff.onTap();				
				}
			} else {
				if (this.renderer.b_SoundOn.checkForTap(x, y)) {
					this.renderer.b_SoundOn.onTap();				
				}
			}			
		} else if (airPlane.state==AirPlane.FLIGHT) {
			// While paused only Play responds. The return keeps the tap from also moving the
			// plane.
			if (!simulation.isUpdating) {			
				if (this.renderer.b_Play.checkForTap(x, y)) {
					this.renderer.b_Play.onTap();					
				}
				return;
			}
			
			// Pause is tested before the grid, so a tap on the button pauses without also moving
			// the plane to the cell under it.
			if (this.renderer.b_Pause.checkForTap(x, y)) {
				this.renderer.b_Pause.onTap();
				return;
			}		
			
			// Cells are numbered column by column from the left, bottom row first, since screen y
			// grows downward: locationID = 3 * column + row from bottom. In a 1080 by 1920 view,
			// (100, 1800) gives 0, (540, 960) gives 4 and (1000, 100) gives 8. The comparisons are
			// strict, so a tap exactly on a border matches no branch and locationID stays as it
			// was.
			if (x<viewWidthOneThird && y>viewHeightTwoThirds) {
	    		airPlane.locationID=0; 
	    	} else if (x<viewWidthOneThird && y>viewHeightOneThird && y<viewHeightTwoThirds) {
	    		airPlane.locationID=1;
	    	} else if (x<viewWidthOneThird && y<viewHeightOneThird) {
	    		airPlane.locationID=2;
	    	} else if (x>viewWidthOneThird && x<viewWidthTwoThirds && y>viewHeightTwoThirds) {
	    		airPlane.locationID=3;
	    	} else if (x>viewWidthOneThird && x<viewWidthTwoThirds && y>viewHeightOneThird && y<viewHeightTwoThirds) {
	    		airPlane.locationID=4; 
	    	} else if (x>viewWidthOneThird && x<viewWidthTwoThirds && y<viewHeightOneThird) {
	    		airPlane.locationID=5;
	    	} else if (x>viewWidthTwoThirds && y>viewHeightTwoThirds) {
	    		airPlane.locationID=6;
	    	} else if (x>viewWidthTwoThirds && y>viewHeightOneThird && y<viewHeightTwoThirds) {
	    		airPlane.locationID=7;
	    	} else if (x>viewWidthTwoThirds && y<viewHeightOneThird) {
	    		airPlane.locationID=8;
	    	}		
		
	    	
		} else if (airPlane.state==AirPlane.DESTROYED) {
			// Restart responds only once simulation.explosionEmitter holds no particles. Earlier
			// taps are ignored.
			if (simulation.explosionEmitter.particles.size()!=0) return;
			if (this.renderer.b_Restart.checkForTap(x, y)) this.renderer.b_Restart.onTap();
		}
		
	}
	
	/**
	 * Moves the plane to the grid cell under a long press, with the same numbering and strict
	 * border rules as onPush, but only during running flight. No button reacts here.
	 */
	@Override
	public void onLongPush(float x, float y) {
		final Simulation simulation = this.renderer.simulation;
		final AirPlane airPlane=simulation.airPlane;		
		if (airPlane.state==AirPlane.FLIGHT && simulation.isUpdating) {
			
			// A long press on the Pause button is swallowed. It neither moves the plane nor
			// pauses.
			if (this.renderer.b_Pause.checkForTap(x, y)) {
				return;
			}
			
			if (x<viewWidthOneThird && y>viewHeightTwoThirds) {
	    		airPlane.locationID=0; 
	    	} else if (x<viewWidthOneThird && y>viewHeightOneThird && y<viewHeightTwoThirds) {
	    		airPlane.locationID=1;
	    	} else if (x<viewWidthOneThird && y<viewHeightOneThird) {
	    		airPlane.locationID=2;
	    	} else if (x>viewWidthOneThird && x<viewWidthTwoThirds && y>viewHeightTwoThirds) {
	    		airPlane.locationID=3;
	    	} else if (x>viewWidthOneThird && x<viewWidthTwoThirds && y>viewHeightOneThird && y<viewHeightTwoThirds) {
	    		airPlane.locationID=4; 
	    	} else if (x>viewWidthOneThird && x<viewWidthTwoThirds && y<viewHeightOneThird) {
	    		airPlane.locationID=5;
	    	} else if (x>viewWidthTwoThirds && y>viewHeightTwoThirds) {
	    		airPlane.locationID=6;
	    	} else if (x>viewWidthTwoThirds && y>viewHeightOneThird && y<viewHeightTwoThirds) {
	    		airPlane.locationID=7;
	    	} else if (x>viewWidthTwoThirds && y<viewHeightOneThird) {
	    		airPlane.locationID=8;
	    	}		    
			
		}		
	}
	
	/**
	 * Turns the plane for a fling. After the state and progress checks it picks the dominant axis,
	 * asks setDirection for the turn, and rebuilds the scene with setEnvironment only when the
	 * turn was accepted.
	 */
	@Override
	public void onSwipe(float distanceX, float distanceY, float velocityX, float velocityY) {		
		final Simulation simulation = this.renderer.simulation;
		final AirPlane airPlane=simulation.airPlane;		
		// Swipes are ignored unless the plane is flying and the simulation is running.
		if (airPlane.state!=AirPlane.FLIGHT || !simulation.isUpdating) return;
		
		// The dot product is the plane's position measured along its current direction. A swipe
		// counts only once that value exceeds corridorLength + 50; with a corridorLength of 400,
		// the plane must be past 450.
		if (airPlane.position.dotProduct(airPlane.desiredDirections[airPlane.directionID])<=simulation.corridorLength+50F) return;
				
		final float distXAbs=Math.abs(distanceX);
		final float distYAbs=Math.abs(distanceY);			

		// Only the dominant axis of the swipe distance counts, so an exact tie between |distanceX|
		// and |distanceY| does nothing. Distance and velocity must both pass their thresholds.
		if (distXAbs>distYAbs && distXAbs>SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX)>SWIPE_VELOCITY_THRESHOLD) {
			// Negative x distance is a leftward swipe. The environment is rebuilt only when
			// setDirection accepted the turn.
			if (distanceX<0) { // left
				if (setDirection(GLSwipeGesture.LEFT)) this.setEnvironment(GLSwipeGesture.LEFT);
			} else { // right
				if (setDirection(GLSwipeGesture.RIGHT)) this.setEnvironment(GLSwipeGesture.RIGHT);
			}
		} else if (distYAbs>distXAbs && distYAbs>SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY)>SWIPE_VELOCITY_THRESHOLD) {
			// Screen y grows downward, so negative y distance is an upward swipe.
			if (distanceY<0) { // up 				
				if (setDirection(GLSwipeGesture.UP)) this.setEnvironment(GLSwipeGesture.UP);
			} else { // down
				if (setDirection(GLSwipeGesture.DOWN)) this.setEnvironment(GLSwipeGesture.DOWN);
			}
		}
	}
	
	/**
	 * Rebuilds the scene after a turn and re-aims the camera. It reads directionPreviousID and
	 * upPreviousID, which holdCurrentDirection stored just before setDirection changed the IDs, so
	 * it belongs right after a successful setDirection.
	 */
	void setEnvironment(GLSwipeGesture swipeDirection) {
		final Simulation simulation = this.renderer.simulation;
		// The reset comes first. setEnvironment then runs with the directionID and upID that
		// setDirection has already changed.
		simulation.resetEnvironment();		
		simulation.setEnvironment();
			
		final AirPlane airPlane=simulation.airPlane;		
		final PlayerCamera playerCamera=simulation.playerCamera;	
		// Starts as the camera's desired position, so an unknown swipe value still leaves a
		// defined vector for the normal below.
		Vector sidePosition=playerCamera.desiredPosition;
				
		switch(swipeDirection) {
		// Indices 1, 7, 5 and 3 are the middle-left, middle-right, top-middle and bottom-middle
		// cells of the onPush grid. They are taken from the previous orientation's table, so a
		// LEFT swipe uses the left-middle cell of the frame the plane just left.
		case LEFT: sidePosition=airPlane.desiredPositions[airPlane.directionPreviousID][airPlane.upPreviousID][1]; break;
		case RIGHT: sidePosition=airPlane.desiredPositions[airPlane.directionPreviousID][airPlane.upPreviousID][7]; break;
		case UP: sidePosition=airPlane.desiredPositions[airPlane.directionPreviousID][airPlane.upPreviousID][5]; break;
		case DOWN: sidePosition=airPlane.desiredPositions[airPlane.directionPreviousID][airPlane.upPreviousID][3]; break;
		default: Log.e("ERROR", "No SwipeDirection"); break;			
		}
			
		// The camera's borderPlaneNormal vector is changed in place: it is set from the chosen
		// cell position and then normalized to unit length.
		Vector borderPlaneNormal=playerCamera.borderPlaneNormal;
		borderPlaneNormal.set(sidePosition);
		borderPlaneNormal.normalize();
		
		// positions
		Vector f=airPlane.desiredDirections[airPlane.directionID];			
		// The camera offsets use the new directionID, not the previous one. The position offset is
		// -55 times the direction and the center offset is +79 times it; for a direction of (0, 0,
		// 1) they are (0, 0, -55) and (0, 0, 79).
		float directionX=f.x;
		float directionY=f.y;
		float directionZ=f.z;
		playerCamera.desiredPositionDirection.x=-55F*directionX;
		playerCamera.desiredPositionDirection.y=-55F*directionY;		
		playerCamera.desiredPositionDirection.z=-55F*directionZ;		
			
		playerCamera.desiredCenterDirection.x=79F*directionX;
		playerCamera.desiredCenterDirection.y=79F*directionY;		
		playerCamera.desiredCenterDirection.z=79F*directionZ;		
	}	

	/**
	 * Packs a fling into a pooled runnable for the GL thread. distance1 is the end minus the start
	 * of the whole fling, and the velocities pass through in pixels per second.
	 */
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// During a two-finger gesture flings are dropped but still reported as handled. Because
		// onTouchEvent hands ACTION_UP to the detector before it sets fling back to true, the
		// fling raised by the last finger lifting is dropped too.
		if (!fling) return true;
		// obtain() hands back a reused object, so only the fields this event needs are written.
		// Fields such as x and y keep whatever an earlier use left, and the listener and event
		// type are reassigned only when they differ.
		GLGestureRunnable runnable=GLGestureRunnable.obtain();
		if (runnable.listener!=this) {
			runnable.listener=this;
		}
		// These are screen coordinates: a negative x distance is a leftward fling and a negative y
		// distance an upward one, which onSwipe relies on.
		runnable.distance1X=event2.getX()-event1.getX();
		runnable.distance1Y=event2.getY()-event1.getY();		
		runnable.velocityX=velocityX;
		runnable.velocityY=velocityY;
		
		if (runnable.event!=GLInputEvent.FLING) {
			runnable.event=GLInputEvent.FLING;
		}
		// queueEvent runs the runnable on the GL rendering thread, so the simulation changes made
		// by the listener methods happen there rather than on the UI thread.
		queueEvent(runnable);			
		return true;
	}

	/**
	 * onDown, onLongPress and onScroll do no work. Presses are forwarded from onShowPress below.
	 */
	@Override
	public boolean onDown(MotionEvent event) { return true; }
	@Override
	public void onLongPress(MotionEvent event) { }
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}		
	/**
	 * Forwards the press position as a SHOW_PRESS event. The detector raises this when a finger
	 * stays down briefly without moving, before any tap or long press is decided.
	 */
	@Override
	public void onShowPress(MotionEvent event) {
		GLGestureRunnable runnable=GLGestureRunnable.obtain();
		if (runnable.listener!=this) {
			runnable.listener=this;
		}
		runnable.x=event.getX();
		runnable.y=event.getY();
		
		if (runnable.event!=GLInputEvent.SHOW_PRESS) {
			runnable.event=GLInputEvent.SHOW_PRESS;
		}
		queueEvent(runnable);
	}

	/**
	 * Forwards where a single tap lifted as a SINGLE_TAP_UP event and reports the tap as handled.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		GLGestureRunnable runnable=GLGestureRunnable.obtain();
		if (runnable.listener!=this) {
			runnable.listener=this;
		}
		runnable.x=event.getX();
		runnable.y=event.getY();
		
		if (runnable.event!=GLInputEvent.SINGLE_TAP_UP) {
			runnable.event=GLInputEvent.SINGLE_TAP_UP;
		}
		
		queueEvent(runnable);
		
		return true;
	}	

	/**
	 * Called from ACTION_UP below. Android expects a view that overrides onTouchEvent to go
	 * through performClick, so click listeners and accessibility services still see clicks.
	 */
	@Override
	public boolean performClick() {
    	return super.performClick();
    }
	
	/**
	 * Every event goes to the gesture detector first, then to a two-pointer tracker that queues at
	 * most one rotation per touch sequence. Each action listed in the switch returns true; only
	 * other actions reach the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.detector.onTouchEvent(event);
		
		int index,pointerID;
		switch(event.getActionMasked()) {
		// A new touch sequence begins: the first finger fills slot 1 at pointer index 0 and
		// re-arms rotation.
		case MotionEvent.ACTION_DOWN:                                          rotate=true; 
		                                                                                                   rotationPoint1ID = event.getPointerId(0); rotationPoint1X=event.getX(); rotationPoint1Y=event.getY();            return true;		
		// Nothing is computed until both slots hold a finger and no rotation has been queued yet
		// in this sequence.
		case MotionEvent.ACTION_MOVE: if (rotationPoint1ID==-1 || rotationPoint2ID==-1 || !rotate) return true;
																					     int pointerCount=event.getPointerCount();			
		                                                                                                   float newPoint1X=0F,newPoint1Y=0F,newPoint2X=0F,newPoint2Y=0F;		                                                                                                 
		                                                                                                   // Each tracked finger must have moved at least the
		                                                                                                   // swipe distance from where it landed. If either has
		                                                                                                   // not, the method returns and a later move event
		                                                                                                   // tries again; with a 120-pixel threshold, a finger
		                                                                                                   // that has moved 90 pixels holds the rotation back.
		                                                                                                   for (index=0;index<pointerCount; index++) {	
		                                                                                                        pointerID=event.getPointerId(index);
		                                                                                                        if (pointerID==rotationPoint1ID) {
		                                                                                                        	newPoint1X=event.getX(index);
		                                                                                                        	newPoint1Y=event.getY(index);
		                                                                                                        	float distance;
		                                                                                                        	float diffX=rotationPoint1X-newPoint1X;
		                                                                                                        	float diffY=rotationPoint1Y-newPoint1Y;
		                                                                                                        	distance=(float) Math.sqrt(diffX*diffX+diffY*diffY);
		                                                                                                        	if (distance<SWIPE_DISTANCE_THRESHOLD) return true;
		                                                                                                        } else if (pointerID==rotationPoint2ID) {
		                                                                                                        	newPoint2X=event.getX(index);
		                                                                                                        	newPoint2Y=event.getY(index);
		                                                                                                        	float distance;
		                                                                                                        	float diffX=rotationPoint2X-newPoint2X;
		                                                                                                        	float diffY=rotationPoint2Y-newPoint2Y;
		                                                                                                        	distance=(float) Math.sqrt(diffX*diffX+diffY*diffY);
		                                                                                                        	if (distance<SWIPE_DISTANCE_THRESHOLD)  return true;
		                                                                                                        }
		                                                                                                   }		                                                                                                   
		                                                                                                   // The rotation goes through the same pooled runnable
		                                                                                                   // and GL-thread queue as taps and flings, tagged
		                                                                                                   // ACTION_MOVE.
		                                                                                                   GLGestureRunnable runnable=GLGestureRunnable.obtain();
		                                                                                                   if (runnable.listener!=this) {
		             			                                                                               runnable.listener=this;
		             		                                                                              }		                                                                                                   
		             	                                                                                  // distance1 is the finger-1-to-finger-2 vector at
		             	                                                                                  // touch-down and distance2 is the same vector now.
		             	                                                                                  // onRotation reads the turn from the sign of their
		             	                                                                                  // cross product.
		             	                                                                                  runnable.distance1X=rotationPoint2X-rotationPoint1X;
		             	                                                                                  runnable.distance1Y=rotationPoint2Y-rotationPoint1Y;
		             	                                                                                  runnable.distance2X=newPoint2X-newPoint1X;
		             	                                                                                  runnable.distance2Y=newPoint2Y-newPoint1Y;
		             		                                                                              if (runnable.event!=GLInputEvent.ACTION_MOVE) {
		             			                                                                              runnable.event=GLInputEvent.ACTION_MOVE;
		             		                                                                              }		             		
		             	                                                                                  queueEvent(runnable);
		             	                                                                                  // Disarms rotation, so later moves in this sequence
		             	                                                                                  // queue nothing more.
		             	                                                                                  rotate=false; return true;
		// The last finger has left. Flings are re-enabled for the next sequence and one slot is
		// emptied: slot 2 if it is still held, otherwise slot 1.
		case MotionEvent.ACTION_UP: performClick();
					                                                                                      fling=true; 
					                                                                                      if (rotationPoint2ID!=-1) rotationPoint2ID=-1;
					                                                                                      else if (rotationPoint1ID!=-1) rotationPoint1ID=-1;
					                                                                                                                                                                                                          return true;
		// A cancelled sequence empties both slots and re-enables flings.
		case MotionEvent.ACTION_CANCEL: fling=true;
		                                                                                                  if (rotationPoint1ID!=-1) rotationPoint1ID=-1;
		                                                                                                  if (rotationPoint2ID!=-1) rotationPoint2ID=-1;
		                                                                                                                                                                                                          return true;
                                                                                                       		
		// A second finger disables flings for the rest of the sequence. It is tracked only if slot
		// 2 is free, and its ID and landing position come from the action index, not from index 0.
		case MotionEvent.ACTION_POINTER_DOWN: fling=false;
		                                                                       index = event.getActionIndex(); if (rotationPoint2ID==-1) {rotationPoint2ID = event.getPointerId(index); rotationPoint2X=event.getX(index); rotationPoint2Y=event.getY(index);}    return true;
		// Empties whichever slot belongs to the lifted finger. If finger 1 lifts, slot 1 stays
		// empty until the next ACTION_DOWN, so no further rotation can be queued in this sequence
		// even if another finger lands.
		case MotionEvent.ACTION_POINTER_UP: 								   
			                                                                   pointerID = event.getPointerId(event.getActionIndex()); 
		                                                                                                        if (rotationPoint2ID==pointerID) rotationPoint2ID=-1;
		                                                                                                        else if (rotationPoint1ID==pointerID) rotationPoint1ID=-1;    return true;			                                                                       			                                                                       
		}		
		
		return super.onTouchEvent(event);
	}
	
	// ##########################################################################################################################
	// ########################################################## Utility #######################################################
	// ##########################################################################################################################
	
	private boolean holdCurrentDirection(int directionID) {
		// Returns true, which makes setDirection give up, when directionID is not in
		// simulation.possibleDirections, and false when it is. Only in the false case are the
		// current location, direction and up copied into the previous fields, before setDirection
		// changes anything; setEnvironment reads those copies. An empty list blocks every turn.
		final Simulation simulation = this.renderer.simulation;
		ArrayList<Integer> possibleDirections=simulation.possibleDirections;
		AirPlane airPlane=simulation.airPlane;
		for (int i=0; i<possibleDirections.size(); ++i) {
			// get(i) returns an Integer that is unboxed for this comparison, so values are
			// compared rather than object identity. Duplicate entries make no difference, because
			// the first match returns.
			if (possibleDirections.get(i) == directionID) {
				airPlane.locationPreviousID = airPlane.locationID;
				airPlane.directionPreviousID = airPlane.directionID;
				airPlane.upPreviousID = airPlane.upID;
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns the plane 90 degrees for a swipe and returns true only when the turn happened. The
	 * pairs LEFT/RIGHT, FRONT/BACK and UP/DOWN never appear as direction and up together; such
	 * states log and return false without changes. Swipes LEFT and RIGHT change only directionID.
	 * Swipe UP makes the old up the new direction and the opposite of the old direction the new up.
	 * Swipe DOWN makes the opposite of the old up the new direction and the old direction the new
	 * up. Example: direction LEFT, up FRONT, swipe UP gives direction FRONT, up RIGHT; swipe DOWN
	 * gives direction BACK, up LEFT.
	 */
	boolean setDirection(GLSwipeGesture swipeDirection) {
		// Looks up the plane's direction, then its up, then the swipe. Each of the 24
		// direction-and-up pairs has its own four-way switch over the swipe.
		final Simulation simulation = this.renderer.simulation;		
		final AirPlane airPlane = simulation.airPlane;
		switch (airPlane.directionID) {
		case Simulation.LEFT: switch (airPlane.upID){
	    		case Simulation.FRONT: switch (swipeDirection) {
	    			// Every branch first asks holdCurrentDirection about the target direction. A
	    			// turn toward a direction outside possibleDirections returns false with
	    			// nothing changed, and an allowed turn saves the old IDs before they are
	    			// overwritten.
	    			case LEFT: if (holdCurrentDirection(Simulation.UP)) return false;
	    				       airPlane.directionID=Simulation.UP; break;
	    			case RIGHT: if (holdCurrentDirection(Simulation.DOWN)) return false;
	    				        airPlane.directionID=Simulation.DOWN; break;
	    			case UP: if (holdCurrentDirection(Simulation.FRONT)) return false;
	    				     airPlane.directionID=Simulation.FRONT;
	    				     airPlane.upID=Simulation.RIGHT; break;
	    			case DOWN: if (holdCurrentDirection(Simulation.BACK)) return false;
	    				       airPlane.directionID=Simulation.BACK; 
	    				       airPlane.upID=Simulation.LEFT; break;
	    			default: Log.e("ERROR", "No SwipeDirection");
	    			         return false;
	    			}
	    		break;
	    		// With up BACK, the side swipes mirror those under up FRONT: LEFT now turns toward
	    		// DOWN and RIGHT toward UP.
	    		case Simulation.BACK: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.DOWN)) return false;
		    				       airPlane.directionID=Simulation.DOWN; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.UP)) return false;
		    				        airPlane.directionID=Simulation.UP; break;
		    			case UP: if (holdCurrentDirection(Simulation.BACK)) return false;
		    				     airPlane.directionID=Simulation.BACK;
		    				     airPlane.upID=Simulation.RIGHT; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.FRONT)) return false;
		    				       airPlane.directionID=Simulation.FRONT; 
		    				       airPlane.upID=Simulation.LEFT; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		case Simulation.UP: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.BACK)) return false;
	        				       airPlane.directionID=Simulation.BACK; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				        airPlane.directionID=Simulation.FRONT; break;
	        			case UP: if (holdCurrentDirection(Simulation.UP)) return false;
	        				     airPlane.directionID=Simulation.UP;
	        				     airPlane.upID=Simulation.RIGHT; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				       airPlane.directionID=Simulation.DOWN; 
	        				       airPlane.upID=Simulation.LEFT; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		case Simulation.DOWN: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				       airPlane.directionID=Simulation.FRONT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.BACK)) return false;
	        				        airPlane.directionID=Simulation.BACK; break;
	        			case UP: if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				     airPlane.directionID=Simulation.DOWN;
	        				     airPlane.upID=Simulation.RIGHT; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.UP)) return false;
	        				       airPlane.directionID=Simulation.UP; 
	        				       airPlane.upID=Simulation.LEFT; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return false;
	    		} 
	    	break;
    	case Simulation.RIGHT: switch (airPlane.upID){
	    		case Simulation.FRONT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.DOWN)) return false;
		    				       airPlane.directionID=Simulation.DOWN; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.UP)) return false;
		    				        airPlane.directionID=Simulation.UP; break;
		    			case UP: if (holdCurrentDirection(Simulation.FRONT)) return false;
		    				     airPlane.directionID=Simulation.FRONT;
		    				     airPlane.upID=Simulation.LEFT; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.BACK)) return false;
		    				       airPlane.directionID=Simulation.BACK; 
		    				       airPlane.upID=Simulation.RIGHT; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		case Simulation.BACK: switch (swipeDirection) {
		    			case LEFT:if (holdCurrentDirection(Simulation.UP)) return false;
		    				      airPlane.directionID=Simulation.UP; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.DOWN)) return false;
		    				        airPlane.directionID=Simulation.DOWN; break;
		    			case UP: if (holdCurrentDirection(Simulation.BACK)) return false;
		    				     airPlane.directionID=Simulation.BACK;
		    				     airPlane.upID=Simulation.LEFT; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.FRONT)) return false;
		    				       airPlane.directionID=Simulation.FRONT; 
		    				       airPlane.upID=Simulation.RIGHT; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		case Simulation.UP: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				       airPlane.directionID=Simulation.FRONT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.BACK)) return false;
	        				        airPlane.directionID=Simulation.BACK; break;
	        			case UP: if (holdCurrentDirection(Simulation.UP)) return false;
	        				     airPlane.directionID=Simulation.UP;
	        				     airPlane.upID=Simulation.LEFT; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				       airPlane.directionID=Simulation.DOWN; 
	        				       airPlane.upID=Simulation.RIGHT; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		case Simulation.DOWN: switch (swipeDirection) {
	        			case LEFT:  if (holdCurrentDirection(Simulation.BACK)) return false;
	        				        airPlane.directionID=Simulation.BACK; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				        airPlane.directionID=Simulation.FRONT; break;
	        			case UP:    if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				        airPlane.directionID=Simulation.DOWN;
	        				        airPlane.upID=Simulation.LEFT; break; 
	        			case DOWN:  if (holdCurrentDirection(Simulation.UP)) return false;
	        				        airPlane.directionID=Simulation.UP; 
	        				        airPlane.upID=Simulation.RIGHT; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return false;
	    		} 
	    	break;
    	case Simulation.FRONT: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (swipeDirection) {
	    			case LEFT: if (holdCurrentDirection(Simulation.DOWN)) return false;
	    				       airPlane.directionID=Simulation.DOWN; break;
	    			case RIGHT: if (holdCurrentDirection(Simulation.UP)) return false;
	    				        airPlane.directionID=Simulation.UP; break;
	    			case UP: if (holdCurrentDirection(Simulation.LEFT)) return false;
	    				     airPlane.directionID=Simulation.LEFT;
	    				     airPlane.upID=Simulation.BACK; break;
	    			case DOWN: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	    				       airPlane.directionID=Simulation.RIGHT; 
	    				       airPlane.upID=Simulation.FRONT; break;
	    			default: Log.e("ERROR", "No SwipeDirection");
	    			         return false;
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.UP)) return false;
		    				       airPlane.directionID=Simulation.UP; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.DOWN)) return false;
		    				        airPlane.directionID=Simulation.DOWN; break;
		    			case UP: if (holdCurrentDirection(Simulation.RIGHT)) return false;
		    				     airPlane.directionID=Simulation.RIGHT;
		    				     airPlane.upID=Simulation.BACK; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.LEFT)) return false;
		    				       airPlane.directionID=Simulation.LEFT; 
		    				       airPlane.upID=Simulation.FRONT; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		// Flying FRONT with up UP, a LEFT swipe heads LEFT and a RIGHT swipe heads RIGHT,
	    		// while swipe UP gives direction UP with up BACK.
	    		case Simulation.UP: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				       airPlane.directionID=Simulation.LEFT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				        airPlane.directionID=Simulation.RIGHT; break;
	        			case UP: if (holdCurrentDirection(Simulation.UP)) return false;
	        				     airPlane.directionID=Simulation.UP;
	        				     airPlane.upID=Simulation.BACK; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				       airPlane.directionID=Simulation.DOWN; 
	        				       airPlane.upID=Simulation.FRONT; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		// With up DOWN the side swipes swap compared with up UP: LEFT heads RIGHT and
	    		// RIGHT heads LEFT.
	    		case Simulation.DOWN: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				       airPlane.directionID=Simulation.RIGHT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				        airPlane.directionID=Simulation.LEFT; break;
	        			case UP: if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				     airPlane.directionID=Simulation.DOWN;
	        				     airPlane.upID=Simulation.BACK; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.UP)) return false;
	        				       airPlane.directionID=Simulation.UP; 
	        				       airPlane.upID=Simulation.FRONT; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return false;
	    		} 
	    	break;
    	case Simulation.BACK: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.UP)) return false;
		    				       airPlane.directionID=Simulation.UP; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.DOWN)) return false;
		    				        airPlane.directionID=Simulation.DOWN; break;
		    			case UP: if (holdCurrentDirection(Simulation.LEFT)) return false;
		    				     airPlane.directionID=Simulation.LEFT;
		    				     airPlane.upID=Simulation.FRONT; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.RIGHT)) return false;
		    				       airPlane.directionID=Simulation.RIGHT; 
		    				       airPlane.upID=Simulation.BACK; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.DOWN)) return false;
		    				       airPlane.directionID=Simulation.DOWN; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.UP)) return false;
		    				        airPlane.directionID=Simulation.UP; break;
		    			case UP: if (holdCurrentDirection(Simulation.RIGHT)) return false;
		    				     airPlane.directionID=Simulation.RIGHT;
		    				     airPlane.upID=Simulation.FRONT; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.LEFT)) return false;
		    				       airPlane.directionID=Simulation.LEFT; 
		    				       airPlane.upID=Simulation.BACK; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		case Simulation.UP: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				       airPlane.directionID=Simulation.RIGHT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				        airPlane.directionID=Simulation.LEFT; break;
	        			case UP: if (holdCurrentDirection(Simulation.UP)) return false;
	        				     airPlane.directionID=Simulation.UP;
	        				     airPlane.upID=Simulation.FRONT; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				       airPlane.directionID=Simulation.DOWN; 
	        				       airPlane.upID=Simulation.BACK; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		case Simulation.DOWN: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				       airPlane.directionID=Simulation.LEFT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				       airPlane.directionID=Simulation.RIGHT; break;
	        			case UP: if (holdCurrentDirection(Simulation.DOWN)) return false;
	        				     airPlane.directionID=Simulation.DOWN;
	        				     airPlane.upID=Simulation.FRONT; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.UP)) return false;
	        				       airPlane.directionID=Simulation.UP; 
	        				       airPlane.upID=Simulation.BACK; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return false;
	    		} 
	    	break;
    	case Simulation.UP: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.FRONT)) return false;
		    				       airPlane.directionID=Simulation.FRONT; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.BACK)) return false;
		    				        airPlane.directionID=Simulation.BACK; break;
		    			case UP: if (holdCurrentDirection(Simulation.LEFT)) return false;
		    				     airPlane.directionID=Simulation.LEFT;
		    				     airPlane.upID=Simulation.DOWN; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.RIGHT)) return false;
		    				       airPlane.directionID=Simulation.RIGHT; 
		    				       airPlane.upID=Simulation.UP; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.BACK)) return false;
		    				       airPlane.directionID=Simulation.BACK; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.FRONT)) return false;
		    				        airPlane.directionID=Simulation.FRONT; break;
		    			case UP: if (holdCurrentDirection(Simulation.RIGHT)) return false;
		    				     airPlane.directionID=Simulation.RIGHT;
		    				     airPlane.upID=Simulation.DOWN; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.LEFT)) return false;
		    				       airPlane.directionID=Simulation.LEFT; 
		    				       airPlane.upID=Simulation.UP; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		// Flying UP with up FRONT, swipe DOWN gives direction BACK with up UP: the
	    		// opposite of the old up becomes the heading, and the old heading becomes up.
	    		case Simulation.FRONT: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				       airPlane.directionID=Simulation.RIGHT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				        airPlane.directionID=Simulation.LEFT; break;
	        			case UP: if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				     airPlane.directionID=Simulation.FRONT;
	        				     airPlane.upID=Simulation.DOWN; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.BACK)) return false;
	        				       airPlane.directionID=Simulation.BACK; 
	        				       airPlane.upID=Simulation.UP; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		case Simulation.BACK: switch (swipeDirection) {
	        			case LEFT:  if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				        airPlane.directionID=Simulation.LEFT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				        airPlane.directionID=Simulation.RIGHT; break;
	        			case UP:    if (holdCurrentDirection(Simulation.BACK)) return false;
	        				        airPlane.directionID=Simulation.BACK;
	        				        airPlane.upID=Simulation.DOWN; break;
	        			case DOWN:  if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				        airPlane.directionID=Simulation.FRONT; 
	        				        airPlane.upID=Simulation.UP; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return false;
	    		} 
	    	break;
    	case Simulation.DOWN: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.BACK)) return false;
		    				       airPlane.directionID=Simulation.BACK; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.FRONT)) return false;
		    				        airPlane.directionID=Simulation.FRONT; break;
		    			case UP: if (holdCurrentDirection(Simulation.LEFT)) return false;
		    				     airPlane.directionID=Simulation.LEFT;
		    				     airPlane.upID=Simulation.UP; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.RIGHT)) return false;
		    				       airPlane.directionID=Simulation.RIGHT; 
		    				       airPlane.upID=Simulation.DOWN; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (swipeDirection) {
		    			case LEFT: if (holdCurrentDirection(Simulation.FRONT)) return false;
		    				       airPlane.directionID=Simulation.FRONT; break;
		    			case RIGHT: if (holdCurrentDirection(Simulation.BACK)) return false;
		    				        airPlane.directionID=Simulation.BACK; break;
		    			case UP: if (holdCurrentDirection(Simulation.RIGHT)) return false;
		    				     airPlane.directionID=Simulation.RIGHT;
		    				     airPlane.upID=Simulation.UP; break;
		    			case DOWN: if (holdCurrentDirection(Simulation.LEFT)) return false;
		    				       airPlane.directionID=Simulation.LEFT;
		    				       airPlane.upID=Simulation.DOWN; break;
		    			default: Log.e("ERROR", "No SwipeDirection");
		    			         return false;
	    			}
	    		break;
	    		// Flying DOWN with up FRONT, swipe UP makes FRONT the heading and UP, the opposite
	    		// of DOWN, the new up.
	    		case Simulation.FRONT: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				       airPlane.directionID=Simulation.LEFT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				        airPlane.directionID=Simulation.RIGHT; break;
	        			case UP: if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				     airPlane.directionID=Simulation.FRONT;
	        				     airPlane.upID=Simulation.UP; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.BACK)) return false;
	        				       airPlane.directionID=Simulation.BACK;
	        				       airPlane.upID=Simulation.DOWN; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		case Simulation.BACK: switch (swipeDirection) {
	        			case LEFT: if (holdCurrentDirection(Simulation.RIGHT)) return false;
	        				       airPlane.directionID=Simulation.RIGHT; break;
	        			case RIGHT: if (holdCurrentDirection(Simulation.LEFT)) return false;
	        				        airPlane.directionID=Simulation.LEFT; break;
	        			case UP: if (holdCurrentDirection(Simulation.BACK)) return false;
	        				     airPlane.directionID=Simulation.BACK;
	        				     airPlane.upID=Simulation.UP; break;
	        			case DOWN: if (holdCurrentDirection(Simulation.FRONT)) return false;
	        				       airPlane.directionID=Simulation.FRONT; 
	        				       airPlane.upID=Simulation.DOWN; break;
	        			default: Log.e("ERROR", "No SwipeDirection");
	        			         return false;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return false;
	    		} 
	    	break;
		// An unknown direction logs and returns false, as the unknown up and swipe cases do,
		// leaving every ID as it was.
		default: Log.e("ERROR", "No Direction");
    			 return false;
		}
		// Reached only after a branch has committed a turn. onSwipe uses this result to decide
		// whether to call setEnvironment.
		return true;			
	}
	
	/**
	 * Rolls the up index 90 degrees about the current direction; directionID never changes.
	 * CLOCK_WISE undoes COUNTER_CLOCK_WISE. Example for direction LEFT: COUNTER_CLOCK_WISE cycles
	 * up FRONT, UP, BACK, DOWN, FRONT, and direction RIGHT runs the same cycle in reverse. Invalid
	 * direction and up combinations log and leave upID unchanged.
	 */
	void setUp(GLRotationGesture rotationDirection) {
		// Unlike setDirection, this method neither consults possibleDirections nor saves previous
		// IDs; onRotation saves upPreviousID itself before calling.
		final Simulation simulation = this.renderer.simulation;		
		final AirPlane airPlane = simulation.airPlane;
		switch (airPlane.directionID) {
		case Simulation.LEFT: switch (airPlane.upID){
	    		case Simulation.FRONT: switch (rotationDirection) {
	    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.UP; break;
	    			case CLOCK_WISE: airPlane.upID=Simulation.DOWN; break;
	    			default: Log.e("ERROR", "No RotationDirection");
	    			         return;
	    			}
	    		break;
	    		case Simulation.BACK: switch (rotationDirection) {
	    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.DOWN; 	        				       
	    				break;
	    			case CLOCK_WISE: airPlane.upID=Simulation.UP; 
						break;
	    			default: Log.e("ERROR", "No RotationDirection");
	    			         return;
	    			}
	    		break;
	    		case Simulation.UP: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		case Simulation.DOWN: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return;
	    		} 
	    	break;
    	case Simulation.RIGHT: switch (airPlane.upID){
	    		case Simulation.FRONT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.DOWN; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.UP; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return; 	    			         
	    			}
	    		break;
	    		case Simulation.BACK: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.UP; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.DOWN; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return;
	    			}
	    		break;
	    		case Simulation.UP: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		case Simulation.DOWN: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return;
	    		} 
	    	break;
   	// For direction FRONT, COUNTER_CLOCK_WISE cycles up through LEFT, DOWN, RIGHT, UP and back to
   	// LEFT. Direction BACK below runs the reverse cycle: LEFT, UP, RIGHT, DOWN.
   	case Simulation.FRONT: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.DOWN; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.UP; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return; 	    			         
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.UP; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.DOWN; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return;
	    			}
	    		break;
	    		case Simulation.UP: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		case Simulation.DOWN: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return;
	    		} 
	    	break;
    	case Simulation.BACK: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.UP; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.DOWN; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return; 	    			         
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.DOWN; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.UP; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return;
	    			}
	    		break;
	    		case Simulation.UP: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		case Simulation.DOWN: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return;
	    		} 
	    	break;

    	// For direction UP, COUNTER_CLOCK_WISE cycles up through LEFT, FRONT, RIGHT, BACK.
    	// Direction DOWN below reverses it to LEFT, BACK, RIGHT, FRONT.
    	case Simulation.UP: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return; 	    			         
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return;
	    			}
	    		break;
	    		case Simulation.FRONT: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		case Simulation.BACK: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;         			        
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return;
	    		} 
	    	break;
    	case Simulation.DOWN: switch (airPlane.upID){
	    		case Simulation.LEFT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return; 	    			         
	    			}
	    		break;
	    		case Simulation.RIGHT: switch (rotationDirection) {
		    			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.FRONT; break;
		    			case CLOCK_WISE: airPlane.upID=Simulation.BACK; break;
		    			default: Log.e("ERROR", "No RotationDirection");
		    			         return;
	    			}
	    		break;
	    		case Simulation.FRONT: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		case Simulation.BACK: switch (rotationDirection) {
	        			case COUNTER_CLOCK_WISE: airPlane.upID=Simulation.RIGHT; break;
	        			case CLOCK_WISE: airPlane.upID=Simulation.LEFT; break;
	        			default: Log.e("ERROR", "No RotationDirection");
	        			         return;
		    			}
		    		break;
	    		default: Log.e("ERROR", "No UpDirection");
	    				 return;
	    		} 
	    	break;
		// An unknown direction only logs, and upID keeps its value.
		default: Log.e("ERROR", "No Direction");
    			 return;
		}		
	}	
}
