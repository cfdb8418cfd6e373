package com.calnovex.simulation;

import android.opengl.Matrix;

import com.calnovex.util.Vector;

import java.io.Serializable;

/**
* This Entity is a generic class for holding all information needed to simulate and render 
* any object for the use in astro journey.
*/
public class Entity implements Serializable {
	
	/** The actual position of the object in 3D space.*/
	public Vector position;
	/** The actual rotation state of the object written as roll, pitch and yaw values in degree.*/
	public Vector orientation;
	/** This vector is used to describe the scaling factors for the given yet unscaled model.*/
	public Vector size;
	/** The radius around the object for visual representation of dimension. Can be used to describe a light radius too.*/
	public float radius;
	/** The distance between the object and the viewpoint of the camera.*/
	public float distanceToView;
	/** The state of the object.*/
	public float state;
	
	/** The object dependent transformation matrix for the use in modelviews.*/
	public float[] modelMatrix;
	/** The object dependent modelview matrix for the use in rendering process.*/
	public float[] modelViewMatrix;
	/** The object dependent modelview-projection matrix for the use in rendering process.*/
	public float[] modelViewProjectionMatrix;
	
	/**
	 * These scratch arrays are static and shared by every Entity, so setDistanceToView must run on
	 * one thread at a time.
	 */
	private static final float[] mPosInWorldSpace = new float[4];
	private static final float[] mPosInEyeSpace = new float[4];
	
	public Entity() {
		position = new Vector();
		orientation = new Vector();
		size = new Vector(1.0f, 1.0f, 1.0f);
		radius = 0.0f;
		distanceToView = 0.0f;
		state = 0.0f;
		
		modelMatrix = new float[16];
		modelViewMatrix = new float[16];
		modelViewProjectionMatrix = new float[16];
	}
	
	/** This method loads an identity matrix into the model matrix.*/
	public final void resetModelMatrix() {
		Matrix.setIdentityM(modelMatrix, 0);
	}
	
	/** This method multiplies the current model matrix by a translation matrix
	* according to the given X, Y, and Z values. */
	public final void setModelMatrixPosition() {
		Matrix.translateM(modelMatrix, 0, position.x, position.y, position.z);		
	}
	
	/** This method adds an orientation information to the model matrix*/
	public final void setModelMatrixOrientation() {
		// rotateM takes degrees. The order yaw (Y), pitch (X), roll (Z) is part of the result;
		// swapping calls gives a different final orientation.
		Matrix.rotateM(modelMatrix, 0, orientation.y, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(modelMatrix, 0, orientation.x, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(modelMatrix, 0, orientation.z, 0.0f, 0.0f, 1.0f);
	}
	
	/** This method scales the current model matrix by the given size information*/
	public final void setModelMatrixSize() {
		Matrix.scaleM(modelMatrix, 0, size.x, size.y, size.z);
	}
	
	/** This method multiplies the current model matrix by the given view matrix.*/
	public final void setModelViewMatrix(float[] viewMatrix) {
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
	}
	
	/** This method multiplies the current model matrix by the given view-projection matrix.*/
	public final void setModelViewProjectionMatrix(float[] viewProjectionMatrix) {
		Matrix.multiplyMM(modelViewProjectionMatrix, 0, viewProjectionMatrix, 0, modelMatrix, 0);
	}
	
	/** This method transforms the object center into eye spaces and uses the z component 
	* of the eye space vector as distance to view information.*/
	public void setDistanceToView(final float[] viewMatrix) {
		//This will be used to calculate the distance from the eye to our current position coordinate
		mPosInWorldSpace[0] = position.x;
		mPosInWorldSpace[1] = position.y;
		mPosInWorldSpace[2] = position.z;
		// A w of 1 lets the view matrix translation act; with 0 the camera position would not
		// affect the distance.
		mPosInWorldSpace[3] = 1.0f;
		
		//Transform the current vector position by the current matrix so we know where it is in eye space
		Matrix.multiplyMV(mPosInEyeSpace, 0, viewMatrix, 0, mPosInWorldSpace, 0);
		
		//We will use positive numbers to represent the distance so negate the z value
		distanceToView = -mPosInEyeSpace[2];
	}
	
	/** This method manages the update process of all necessary model dependent matrices.*/
	public void update(final Camera camera) {
		// Each call post-multiplies, so a vertex is scaled, then rotated, then translated.
		// Reordering these calls would move the pivot of rotation and scaling.
		resetModelMatrix();
		setModelMatrixPosition();		
		setModelMatrixOrientation();
		setModelMatrixSize();		
		// Only the model-view-projection matrix is refreshed here; modelViewMatrix and
		// distanceToView keep old values unless set separately. camera.viewProjectionMatrix must
		// already be current.
		setModelViewProjectionMatrix(camera.viewProjectionMatrix);
	}	
}
