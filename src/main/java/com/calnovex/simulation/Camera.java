package com.calnovex.simulation;

import android.opengl.Matrix;

import com.calnovex.util.Quaternion;
import com.calnovex.util.Vector;

import java.io.Serializable;

/**
* This class holds all information needed to simulate and render 
* the camera for astro journey.
*/
public class Camera implements Serializable {	
	/** The position of the camera in 3D space*/
	public Vector position;
	/** The position where the camera looks to */
	public Vector center;
	/** A normal pointing from the camera to the up direction */ 
	public Vector up;
	/** The roll, pitch and yaw rotation values written as Euler angles*/
	public Vector orientation;
	/** The roll, pitch and yaw rotation values written as Quaternion*/
	public Quaternion rotation;
	/** A normal pointing from the camera to the center */
	public Vector eyeNormal;
	
	/** The main view matrix for the camera to transform from world to eye coordinates. */
	public float[] viewMatrix;
	/** The main projection matrix for the camera to transform from eye to normalised device coordinates. */
	public float[] projectionMatrix;
	/** The main view*projection matrix for the camera to transform from world to normalised device coordinates. */
	public float[] viewProjectionMatrix;
	
	public Camera() {
		position = new Vector();
		center = new Vector();
		up = new Vector();
		orientation = new Vector();
		rotation = new Quaternion();
		eyeNormal = new Vector();
		
		viewMatrix = new float[16];
		projectionMatrix = new float[16];
		viewProjectionMatrix = new float[16];
	}
	
	/** This method updates the view matrix of the camera with the
	* latest position, center point and up vector information. */
	public void setViewMatrix() {
		// up must not point along the line from position to center, or the look-at matrix has no
		// defined sideways axis.
		Matrix.setLookAtM(viewMatrix, 0, position.x, position.y, position.z, center.x, center.y, center.z, up.x, up.y, up.z);					
	}
	
	/** This method updates the projection matrix of the camera with the
	* latest field of view information. */
	public void setProjectionMatrix(float nearPlane, float farPlane, float fovy, float ratio) {
		// fovy is the full vertical angle in degrees, so fovy * PI / 360 gives half of it in
		// radians. Example: near 1, fovy 90, ratio 1.5 gives top 1, bottom -1, left -1.5, right
		// 1.5.
		final float top = (float)(nearPlane * Math.tan(fovy * Math.PI / 360.0f));
		final float bottom = -top;
		final float left = bottom * ratio;
		final float right = top * ratio;
		
		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, nearPlane, farPlane);
	}
	
	/** This method updates the view-projection matrix of the camera with the
	* latest view and projection matrix.*/
	public void setViewProjectionMatrix() {
		// Projection comes first because multiplyMM computes projection * view. Call setViewMatrix
		// and setProjectionMatrix first, or this result is stale.
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
	}
	
	/** This method updates a normalised eye normal for visibility tests.*/
	public void setEyeNormal() {
		// center must differ from position, or this vector has zero length and no direction.
		eyeNormal.set(center.x - position.x, center.y - position.y, center.z - position.z);
		eyeNormal.normalize();
	}
}
