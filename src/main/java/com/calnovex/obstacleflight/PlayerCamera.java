/*
 * Moves a camera after an AirPlane each frame and rebuilds its view matrices. In FLIGHT, update
 * computes a pull towards the origin on the axes the plane is not flying along. It then steers the
 * offsets positionDirection and centerDirection and the up vector towards desired values, at rates
 * scaled by deltaTime and the plane's steeringForceFactor. DRIVE sets the position offset and pins
 * the center to the plane, and STOP pins the center and resets up to +y. steeringForce is a
 * scratch vector reused by each step in turn.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.util.Vector;

import java.io.Serializable;

final class PlayerCamera extends Camera implements Serializable {


    final Vector positionDirection = new Vector();
    final Vector centerDirection = new Vector();
    final Vector desiredPositionDirection = new Vector(0, 0, -55);
    final Vector desiredCenterDirection = new Vector(0, 0, 79);

    final Vector borderPlaneNormal = new Vector(0, 0, 1);

    private final Vector threshold = new Vector();
    private final Vector thresholdDirection = new Vector();

    final Vector desiredPosition = new Vector();

    private final Vector originDirection = new Vector();
    private final Vector steeringForce = new Vector();


    PlayerCamera() {
        position.set(0, -30, -50);
    }


    /**
     * Order matters: updatePosition reads originDirection from the first step, and updateUp reads
     * centerDirection set by updateCenter. The matrix calls come last so they use this frame's
     * position, center and up.
     */
    void update(float deltaTime, AirPlane airPlane) {
        updateOriginDirection(airPlane);
        updatePosition(deltaTime, airPlane);
        updateCenter(deltaTime, airPlane);
        updateUp(deltaTime, airPlane);
        setViewMatrix();
        setViewProjectionMatrix();
        setEyeNormal();
    }

    private void updateOriginDirection(AirPlane airPlane) {
        if (airPlane.state == AirPlane.FLIGHT) {
            Vector airPlanePosition = airPlane.position;
            Vector airPlaneDirection = airPlane.direction;
            // Only the axes the plane is not flying along pull the camera back towards the origin.
            originDirection.x = -airPlanePosition.x * ((int) Math.abs(airPlaneDirection.x) ^ 1);
            originDirection.y = -airPlanePosition.y * ((int) Math.abs(airPlaneDirection.y) ^ 1);
            originDirection.z = -airPlanePosition.z * ((int) Math.abs(airPlaneDirection.z) ^ 1);
            // Normalising and then scaling by 15 times length/30 gives half the offset. A plane at
            // (10, 0, 200) flying along z yields (-10, 0, 0), length 10, then (-5, 0, 0).
            float originIntensity = originDirection.length() / 30;
            if (originDirection.length() > com.calnovex.util.Math.PSEUDO_ZERO) {
                originDirection.div(originDirection.length());
            }
            originDirection.mult(15 * originIntensity);
        }
    }

    private void updatePosition(float deltaTime, AirPlane airPlane) {
        if (airPlane.state == AirPlane.FLIGHT) {
            updateCamMovementThresholdPosition(airPlane);
            thresholdDirection.set(airPlane.position);
            thresholdDirection.sub(threshold);
            // locationID 4 shifts the target offset 6 units along the plane's up; any other
            // location adds nothing.
            float off = airPlane.locationID == 4 ? 6 : 0;
            // The camera only follows once the plane is past the threshold along
            // borderPlaneNormal, which defaults to +z.
            if (thresholdDirection.dotProduct(borderPlaneNormal) > 0) {
                steeringForce.set(desiredPositionDirection);
                steeringForce.add(originDirection);
                steeringForce.add(airPlane.up, off);
                steeringForce.sub(positionDirection);
                positionDirection.addTruncated(steeringForce, airPlane.steeringForceFactor * 6 * deltaTime);
                position.set(airPlane.position);
                position.add(positionDirection);
            } else {
                // Otherwise position stays where it is, and the offset shrinks by the plane's
                // velocity times deltaTime.
                positionDirection.sub(airPlane.velocity, deltaTime);
            }
        } else if (airPlane.state == AirPlane.DRIVE) {
            positionDirection.set(airPlane.position.x, -airPlane.position.y - 30, -airPlane.position.z - 50);
        }
    }

    private void updateCamMovementThresholdPosition(AirPlane airPlane) {
        Vector desiredPosition = this.desiredPosition;
        Vector threshold = this.threshold;
        Vector position = this.position;
        Vector airPlaneDesiredDirection = airPlane.desiredDirections[airPlane.directionPreviousID];
        // Like originDirection, desiredPosition counts only on axes outside the plane's previous
        // desired direction, measured from the camera's current position.
        threshold.x = desiredPosition.x * ((int) Math.abs(airPlaneDesiredDirection.x) ^ 1) + position.x;
        threshold.y = desiredPosition.y * ((int) Math.abs(airPlaneDesiredDirection.y) ^ 1) + position.y;
        threshold.z = desiredPosition.z * ((int) Math.abs(airPlaneDesiredDirection.z) ^ 1) + position.z;
    }

    private void updateCenter(float deltaTime, AirPlane airPlane) {
        if (airPlane.state == AirPlane.FLIGHT) {
            steeringForce.set(desiredCenterDirection);
            steeringForce.sub(centerDirection);
            centerDirection.addTruncated(steeringForce, deltaTime * 4.5f * airPlane.steeringForceFactor);
            center.set(airPlane.position);
            center.add(centerDirection);
        } else if (airPlane.state == AirPlane.STOP || airPlane.state == AirPlane.DRIVE) {
            center.set(airPlane.position);
        }
    }

    private void updateUp(float deltaTime, AirPlane airPlane) {
        if (airPlane.state == AirPlane.FLIGHT) {
            // When the camera's up almost opposes the plane's, it is first nudged a tenth towards
            // a desired up, using the previous one if the plane already matches the current one.
            if (up.dotProduct(airPlane.up) < -0.99f) {
                if (airPlane.up.dotProduct(airPlane.desiredUps[airPlane.upID]) > 0.99f) {
                    up.add(airPlane.desiredUps[airPlane.upPreviousID], 0.1f);
                } else {
                    up.add(airPlane.desiredUps[airPlane.upID], 0.1f);
                }
            }
            steeringForce.set(airPlane.up);
            steeringForce.sub(up);
            up.addTruncated(steeringForce, deltaTime * 3f * airPlane.steeringForceFactor);
            up.perpendicular(centerDirection);
        } else if (airPlane.state == AirPlane.STOP) {
            up.set(0, 1, 0);
        }
    }


}
