/*
 * Moves the player's airplane each frame and tests it against obstacle triangles. update(float)
 * runs in a fixed order: speed first, then the steering factor derived from it, then velocity
 * steered toward a target picked from the travel direction, up direction and a 3x3 grid cell, then
 * the up vector, then position. update(Camera) turns position, velocity and up into the airplane's
 * matrices and places the two wing lights and the propeller from fixed object-space offsets.
 * checkIntersection sweeps the centre point and the span between the wing lights from their
 * previous to their current positions, and sets state to DESTROYED on a hit.
 */
package com.calnovex.obstacleflight;

import android.opengl.Matrix;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;
import com.calnovex.simulation.Light;
import com.calnovex.util.Vector;

import java.io.Serializable;

/**
 * Contains information of the airplane.
 */
final class AirPlane extends Entity implements Serializable {
    /**
     * State codes stored in the inherited state field; only DRIVE and FLIGHT change speed or
     * position, while the propeller spins in every state.
     */
    static int STOP = 0;
    static int DRIVE = 1;
    static int FLIGHT = 2;
    static int DESTROYED = 3;

    final Light leftLight = new Light();
    final Light rightLight = new Light();
    /**
     * Read by checkIntersection as the earlier corners of the swept wing area, so they must hold
     * the last frame's light positions before it is called.
     */
    final Vector leftLightPreviousPosition = new Vector();
    final Vector rightLightPreviousPosition = new Vector();
    /**
     * Wing-light offsets in object space, mirrored across x; update(Camera) turns them into world
     * positions each frame.
     */
    private final Vector leftLightInObjectSpace = new Vector(5.55f, -0.5f, 2.5f);
    private final Vector rightLightInObjectSpace = new Vector(-5.55f, -0.5f, 2.5f);

    final Entity propeller = new Entity();
    /**
     * Propeller offset of 6 units along object-space z, transformed the same way as the light
     * offsets.
     */
    private final Vector propellerInObjectSpace = new Vector(0, 0, 6);

    /**
     * distance sums the path length travelled in FLIGHT; startTime sums the time spent in DRIVE.
     */
    float distance = 0, startTime = 0;
    /**
     * positionPrevious is the start of the swept centre segment in checkIntersection; intersection
     * is passed to every segment-triangle test as its output vector.
     */
    final Vector positionPrevious = new Vector();
    final Vector intersection = new Vector();
    /**
     * In DRIVE velocity is used as a direction scaled by speed; in FLIGHT it carries its own
     * magnitude and is steered toward desiredVelocity.
     */
    final Vector velocity = new Vector(0, 0, 1);
    private final Vector desiredVelocity = new Vector();
    /**
     * Reassigned to an entry of desiredDirections, so it aliases that shared table vector and must
     * not be modified in place.
     */
    Vector direction = new Vector();
    /**
     * Starts as +y and is steered toward desiredUps[upID] while in FLIGHT.
     */
    final Vector up = new Vector(0, 1, 0);
    /**
     * Scratch vector reused by both the velocity and the up steering steps within one update.
     */
    private final Vector steeringForce = new Vector();
    /**
     * directionID and upID index the six-axis tables by the direction IDs of Simulation, LEFT to
     * DOWN. locationID picks one of nine grid cells, and 4 is the centre.
     */
    int directionID = Simulation.FRONT, directionPreviousID = Simulation.RIGHT, upID = Simulation.UP,
            upPreviousID = Simulation.UP,
            locationID = 3, locationPreviousID = locationID;

    /**
     * speed starts at 250 and grows toward 450 in DRIVE or FLIGHT; steeringForceFactor stays 10
     * until FLIGHT, where it becomes speed / 300.
     */
    float speed = 250, steeringForceFactor = 10.0f;

    {
        // Both lights are red with radius 15 and a cubic size equal to that radius; the airplane
        // starts at (0, -45, 0) with size 2 on each axis.
        leftLight.color.set(1, 0, 0);
        leftLight.radius = 15;
        leftLight.size.set(leftLight.radius, leftLight.radius, leftLight.radius);
        rightLight.color.set(1, 0, 0);
        rightLight.radius = 15;
        rightLight.size.set(rightLight.radius, rightLight.radius, rightLight.radius);
        size.set(2, 2, 2);
        position.set(0, -45, 0);
        propeller.size.set(5, 5, 1);
    }

    /**
     * Returns true and switches the airplane to DESTROYED on the first hit; modelMatrix must map
     * the obstacle's object-space vertices to world space.
     */
    boolean checkIntersection(float[] modelMatrix, float[] modelVertices) {
        if (intersectionWithModel(modelMatrix, modelVertices, rightLight.position,
                rightLightPreviousPosition, leftLight.position, leftLightPreviousPosition,
                position, positionPrevious)) {
            state = DESTROYED;
            return true;
        }

        return false;
    }

    /**
     * Static scratch vertices shared by all instances; their contents only mean something during
     * one intersectionWithModel call.
     */
    private final static Vector vertexA = new Vector();
    private final static Vector vertexB = new Vector();
    private final static Vector vertexC = new Vector();

    /**
     * Walks modelVertices as a flat triangle list of 9 floats (three x, y, z vertices) per
     * triangle, so its length must be a multiple of 9; an empty array returns false. Each triangle
     * is tested two ways: the centre's movement segment against the triangle, and each of its
     * three edges against the quad the wing span swept, split into two triangles.
     */
    private boolean intersectionWithModel(float[] modelMatrix, float[] modelVertices,
                                          Vector rightLightPosition, Vector rightLightPreviousPosition,
                                          Vector leftLightPosition, Vector leftLightPreviousPosition,
                                          Vector airPlanePosition, Vector airPlanePositionPrevious) {
        // Column-major 4x4 layout: row r of column c sits at index 4c + r, so indices 12, 13 and
        // 14 add the translation and w is taken as 1.
        for (int i = 0; i < modelVertices.length; i += 3 * 3) {
            // transform the triangle's vertices into world space
            vertexA.x = modelVertices[i] * modelMatrix[0] + modelVertices[i + 1] * modelMatrix[4] +
                    modelVertices[i + 2] * modelMatrix[8] + modelMatrix[12];
            vertexA.y = modelVertices[i] * modelMatrix[1] + modelVertices[i + 1] * modelMatrix[5] +
                    modelVertices[i + 2] * modelMatrix[9] + modelMatrix[13];
            vertexA.z = modelVertices[i] * modelMatrix[2] + modelVertices[i + 1] * modelMatrix[6] +
                    modelVertices[i + 2] * modelMatrix[10] + modelMatrix[14];

            vertexB.x = modelVertices[i + 3] * modelMatrix[0] + modelVertices[i + 4] * modelMatrix[4] +
                    modelVertices[i + 5] * modelMatrix[8] + modelMatrix[12];
            vertexB.y = modelVertices[i + 3] * modelMatrix[1] + modelVertices[i + 4] * modelMatrix[5] +
                    modelVertices[i + 5] * modelMatrix[9] + modelMatrix[13];
            vertexB.z = modelVertices[i + 3] * modelMatrix[2] + modelVertices[i + 4] * modelMatrix[6] +
                    modelVertices[i + 5] * modelMatrix[10] + modelMatrix[14];

            vertexC.x = modelVertices[i + 6] * modelMatrix[0] + modelVertices[i + 7] * modelMatrix[4] +
                    modelVertices[i + 8] * modelMatrix[8] + modelMatrix[12];
            vertexC.y = modelVertices[i + 6] * modelMatrix[1] + modelVertices[i + 7] * modelMatrix[5] +
                    modelVertices[i + 8] * modelMatrix[9] + modelMatrix[13];
            vertexC.z = modelVertices[i + 6] * modelMatrix[2] + modelVertices[i + 7] * modelMatrix[6] +
                    modelVertices[i + 8] * modelMatrix[10] + modelMatrix[14];

            // The segment from the previous to the current centre position catches the body
            // passing through a face.
            if (com.calnovex.util.Math.intersectionSegmentDoubleSidedTriangle(airPlanePositionPrevious,
                    airPlanePosition, vertexA, vertexB, vertexC, intersection)) {
                return true;
            }
            // Edge AB against the first half of the swept wing quad (right light, left light,
            // previous left light); the next test covers the other half (right light, previous
            // left light, previous right light), so an edge crossing the area swept this frame is
            // caught.
            if (com.calnovex.util.Math.intersectionSegmentDoubleSidedTriangle(vertexA, vertexB,
                    rightLightPosition, leftLightPosition, leftLightPreviousPosition, intersection)) {
                return true;
            }
            if (com.calnovex.util.Math.intersectionSegmentDoubleSidedTriangle(vertexA, vertexB,
                    rightLightPosition, leftLightPreviousPosition, rightLightPreviousPosition,
                    intersection)) {
                return true;
            }

            // The same two quad halves are tested against edge AC, then against edge BC.
            if (com.calnovex.util.Math.intersectionSegmentDoubleSidedTriangle(vertexA, vertexC,
                    rightLightPosition, leftLightPosition, leftLightPreviousPosition, intersection)) {
                return true;
            }
            if (com.calnovex.util.Math.intersectionSegmentDoubleSidedTriangle(vertexA, vertexC,
                    rightLightPosition, leftLightPreviousPosition, rightLightPreviousPosition,
                    intersection)) {
                return true;
            }

            if (com.calnovex.util.Math.intersectionSegmentDoubleSidedTriangle(vertexB, vertexC,
                    rightLightPosition, leftLightPosition, leftLightPreviousPosition, intersection)) {
                return true;
            }
            if (com.calnovex.util.Math.intersectionSegmentDoubleSidedTriangle(vertexB, vertexC,
                    rightLightPosition, leftLightPreviousPosition, rightLightPreviousPosition,
                    intersection)) {
                return true;
            }
        }

        // Neither the centre segment nor any triangle edge produced a hit.
        return false;
    }

    /**
     * Grid cells sit factor * 3 = 30 units from the centre on one or two axes.
     */
    private final static float factor = 10.0f;
    /**
     * Fills the table slots where upID is the same axis as directionID with either sign, such as
     * [LEFT][LEFT] and [LEFT][RIGHT].
     */
    private final Vector dummy = new Vector(0, 0, 0);

    private final Vector positionLeft = new Vector(factor * 3f, 0, 0);
    private final Vector positionLeftFront =
            new Vector(factor * 3f, 0, factor * 3f);
    private final Vector positionLeftBack =
            new Vector(factor * 3f, 0, -factor * 3f);
    private final Vector positionLeftTop =
            new Vector(factor * 3f, factor * 3f, 0);
    private final Vector positionLeftBottom =
            new Vector(factor * 3f, -factor * 3f, 0);
    private final Vector positionRight = new Vector(-factor * 3f, 0, 0);
    private final Vector positionRightFront =
            new Vector(-factor * 3f, 0, factor * 3f);
    private final Vector positionRightBack =
            new Vector(-factor * 3f, 0, -factor * 3f);
    private final Vector positionRightTop =
            new Vector(-factor * 3f, factor * 3f, 0);
    private final Vector positionRightBottom =
            new Vector(-factor * 3f, -factor * 3f, 0);
    private final Vector positionFront = new Vector(0, 0, factor * 3f);
    private final Vector positionFrontTop =
            new Vector(0, factor * 3f, factor * 3f);
    private final Vector positionFrontBottom =
            new Vector(0, -factor * 3f, factor * 3f);
    private final Vector positionBack = new Vector(0, 0, -factor * 3f);
    private final Vector positionBackTop =
            new Vector(0, factor * 3f, -factor * 3f);
    private final Vector positionBackBottom =
            new Vector(0, -factor * 3f, -factor * 3f);
    private final Vector positionTop = new Vector(0, factor * 3f, 0);
    private final Vector positionBottom = new Vector(0, -factor * 3f, 0);
    private final Vector positionCenter = new Vector(0, 0, 0);

    /**
     * Unit axis vectors with LEFT as +x and FRONT as +z; both tables share these six objects in
     * the LEFT to DOWN order.
     */
    private final Vector desiredLeft = new Vector(1, 0, 0);
    private final Vector desiredRight = new Vector(-1, 0, 0);
    private final Vector desiredFront = new Vector(0, 0, 1);
    private final Vector desiredBack = new Vector(0, 0, -1);
    private final Vector desiredUp = new Vector(0, 1, 0);
    private final Vector desiredDown = new Vector(0, -1, 0);
    final Vector[] desiredUps =
            new Vector[]{desiredLeft, desiredRight, desiredFront, desiredBack, desiredUp, desiredDown};
    final Vector[] desiredDirections =
            new Vector[]{desiredLeft, desiredRight, desiredFront, desiredBack, desiredUp, desiredDown};
    /**
     * Indexed [directionID][upID][locationID]; each row is a 3x3 grid lying in the plane across
     * the travel axis, with cell 4 at positionCenter. Example: [FRONT][UP][3] is positionBottom,
     * (0, -30, 0).
     */
    final Vector[][][] desiredPositions = new Vector[][][]{
            {{dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {positionBackTop, positionTop, positionFrontTop, positionBack,
                            positionCenter, positionFront, positionBackBottom,
                            positionBottom, positionFrontBottom},
                    {positionFrontBottom, positionBottom, positionBackBottom,
                            positionFront, positionCenter, positionBack,
                            positionFrontTop, positionTop, positionBackTop},
                    {positionBackBottom, positionBack, positionBackTop, positionBottom,
                            positionCenter, positionTop, positionFrontBottom,
                            positionFront, positionFrontTop},
                    {positionFrontTop, positionFront, positionFrontBottom, positionTop,
                            positionCenter, positionBottom, positionBackTop, positionBack,
                            positionBackBottom}},
            {{dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {positionBackBottom, positionBottom, positionFrontBottom, positionBack,
                            positionCenter, positionFront, positionBackTop, positionTop,
                            positionFrontTop},
                    {positionFrontTop, positionTop, positionBackTop, positionFront,
                            positionCenter, positionBack, positionFrontBottom,
                            positionBottom, positionBackBottom},
                    {positionFrontBottom, positionFront, positionFrontTop, positionBottom,
                            positionCenter, positionTop, positionBackBottom, positionBack,
                            positionBackTop},
                    {positionBackTop, positionBack, positionBackBottom, positionTop,
                            positionCenter, positionBottom, positionFrontTop, positionFront,
                            positionFrontBottom}},
            {{positionRightBottom, positionBottom, positionLeftBottom, positionRight,
                    positionCenter, positionLeft, positionRightTop, positionTop,
                    positionLeftTop},
                    {positionLeftTop, positionTop, positionRightTop, positionLeft,
                            positionCenter, positionRight, positionLeftBottom,
                            positionBottom, positionRightBottom},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {positionLeftBottom, positionLeft, positionLeftTop, positionBottom,
                            positionCenter, positionTop, positionRightBottom,
                            positionRight, positionRightTop},
                    {positionRightTop, positionRight, positionRightBottom, positionTop,
                            positionCenter, positionBottom, positionLeftTop, positionLeft,
                            positionLeftBottom}},
            {{positionRightTop, positionTop, positionLeftTop, positionRight,
                    positionCenter, positionLeft, positionRightBottom, positionBottom,
                    positionLeftBottom},
                    {positionLeftBottom, positionBottom, positionRightBottom, positionLeft,
                            positionCenter, positionRight, positionLeftTop, positionTop,
                            positionRightTop},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {positionRightBottom, positionRight, positionRightTop, positionBottom,
                            positionCenter, positionTop, positionLeftBottom, positionLeft,
                            positionLeftTop},
                    {positionLeftTop, positionLeft, positionLeftBottom, positionTop,
                            positionCenter, positionBottom, positionRightTop, positionRight,
                            positionRightBottom}},
            {{positionRightFront, positionFront, positionLeftFront, positionRight,
                    positionCenter, positionLeft, positionRightBack, positionBack,
                    positionLeftBack},
                    {positionLeftBack, positionBack, positionRightBack, positionLeft,
                            positionCenter, positionRight, positionLeftFront, positionFront,
                            positionRightFront},
                    {positionRightBack, positionRight, positionRightFront, positionBack,
                            positionCenter, positionFront, positionLeftBack, positionLeft,
                            positionLeftFront},
                    {positionLeftFront, positionLeft, positionLeftBack, positionFront,
                            positionCenter, positionBack, positionRightFront, positionRight,
                            positionRightBack},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy}},
            {{positionRightBack, positionBack, positionLeftBack, positionRight,
                    positionCenter, positionLeft, positionRightFront, positionFront,
                    positionLeftFront},
                    {positionLeftFront, positionFront, positionRightFront, positionLeft,
                            positionCenter, positionRight, positionLeftBack, positionBack,
                            positionRightBack},
                    {positionLeftBack, positionLeft, positionLeftFront, positionBack,
                            positionCenter, positionFront, positionRightBack, positionRight,
                            positionRightFront},
                    {positionRightFront, positionRight, positionRightBack, positionFront,
                            positionCenter, positionBack, positionLeftFront, positionLeft,
                            positionLeftBack},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy},
                    {dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy, dummy}},
    };

    /**
     * factorSpeed scales the exponent of the speed damping, factorSteeringForceFactor and
     * factorForce set the velocity steering limit, and factorUpStrength sets the up steering rate.
     */
    private final static float factorSpeed = 100.0f;
    private final static float factorSteeringForceFactor = 200.0f;
    private final static float factorForce = 10.0f;
    private final static float factorUpStrength = 5.0f;
    /**
     * Builds the target velocity as a fixed 50 along the travel axis plus, on the other two axes,
     * the offset from the current position to the chosen grid cell. Because direction is always a
     * unit axis, (int) |c| ^ 1 is 0 on the travel axis and 1 on the others. Example: FRONT, cell
     * (0, -30, 0), position (0, -45, 0) gives (0, 15, 50), which is normalized and then scaled by
     * speed * steeringForceFactor. The travel term keeps the vector nonzero before normalize.
     */
    private void updateDesiredVelocity(float deltaTime) {
        Vector desiredPosition = desiredPositions[directionID][upID][locationID];
        direction = desiredDirections[directionID];
        desiredVelocity.x = direction.x * 50 +
                (desiredPosition.x - position.x) * ((int) Math.abs(direction.x) ^ 1);
        desiredVelocity.y = direction.y * 50 +
                (desiredPosition.y - position.y) * ((int) Math.abs(direction.y) ^ 1);
        desiredVelocity.z = direction.z * 50 +
                (desiredPosition.z - position.z) * ((int) Math.abs(direction.z) ^ 1);
        desiredVelocity.normalize();
        desiredVelocity.mult(speed * steeringForceFactor);
    }

    /**
     * While driving or flying below 450, speed rises by deltaTime / damping. Up to 350 damping is
     * 1; above that it is 1.35^((speed - 200) / 100), e.g. 1.35^2 ≈ 1.82 at speed 400, so each
     * gain shrinks toward the cap.
     */
    private void updateSpeed(float deltaTime) {
        if ((state == FLIGHT || state == DRIVE) && speed < 450) {
            float speedDampeningFactor = 1;
            if (speed <= 350) {
                speedDampeningFactor = 1;
            } else {
                speedDampeningFactor = (float) Math.pow(1.35, (speed - 200.0) / factorSpeed);
            }
            speed += deltaTime / speedDampeningFactor;
        }
    }

    /**
     * Outside FLIGHT the factor keeps its last value (10 initially); in FLIGHT a speed of 300
     * gives 1 and 450 gives 1.5.
     */
    private void updateSteeringForceFactor() {
        if (state == FLIGHT) {
            steeringForceFactor = speed / 300;
        }
    }

    /**
     * Steers velocity toward desiredVelocity by adding their difference with a limit of speed /
     * 200 * 10 * deltaTime, e.g. 250 / 20 * 0.016 = 0.2 for deltaTime 0.016.
     */
    private void updateVelocity(float deltaTime) {
        if (state == FLIGHT) {
            updateDesiredVelocity(deltaTime);
            steeringForce.set(desiredVelocity);
            steeringForce.sub(velocity);
            velocity.addTruncated(steeringForce,
                    speed / factorSteeringForceFactor * factorForce * deltaTime);
        }
    }

    private void updateUpVector(float deltaTime) {
        if (state == FLIGHT) {
            // When up is nearly opposite its target (dot below -0.99 for unit vectors), target
            // minus up points back along up itself, so a nudge of 0.1 toward the previous up
            // target adds a sideways component before steering.
            if (up.dotProduct(desiredUps[upID]) < -1 + .01f) {
                up.add(desiredUps[upPreviousID], .1f);
            }
            // Steps up toward desiredUps[upID] with a limit of deltaTime * 5 *
            // steeringForceFactor, then adjusts it against velocity through perpendicular, since
            // update(Camera) builds the orientation from velocity and up.
            steeringForce.set(desiredUps[upID]);
            steeringForce.sub(up);
            up.addTruncated(steeringForce,
                    deltaTime * factorUpStrength * steeringForceFactor);
            up.perpendicular(velocity);
        }
    }

    /**
     * FLIGHT moves by velocity * deltaTime and adds the travelled length to distance; DRIVE moves
     * by velocity * speed * deltaTime and adds deltaTime to startTime.
     */
    private void updateAirPlanePosition(float deltaTime) {
        if (state == FLIGHT) {
            position.add(velocity, deltaTime);
            distance += velocity.length() * deltaTime;
        } else if (state == DRIVE) {
            position.add(velocity, speed * deltaTime);
            startTime += deltaTime;
        }
    }

    private final static float propellerSpeed = 600.0f;
    /**
     * The order matters: steeringForceFactor is derived from the speed just updated, velocity uses
     * both, up is steered against the new velocity, and position then moves with it.
     */
    void update(float deltaTime) {
        updateSpeed(deltaTime);
        updateSteeringForceFactor();
        updateVelocity(deltaTime);
        updateUpVector(deltaTime);
        updateAirPlanePosition(deltaTime);

        // The propeller spins 600 per unit of deltaTime in every state.
        propeller.orientation.z += propellerSpeed * deltaTime;
    }

    @Override
    public void update(Camera camera) {
        // The matrix built from position, velocity and up is inverted in place, and the result
        // serves as the object-to-world transform for the light and propeller offsets below.
        com.calnovex.util.Math.setMatrix(modelMatrix, position, velocity, up);
        Matrix.invertM(modelMatrix, 0, modelMatrix, 0);
        setModelMatrixSize();
        setModelViewMatrix(camera.viewMatrix);
        setModelViewProjectionMatrix(camera.viewProjectionMatrix);

        // Each light's world position comes from its offset, and then its own model matrix is
        // rebuilt from that position and its size; lights get only a model-view-projection matrix.
        com.calnovex.util.Math.multiplyM4V3(leftLight.position, modelMatrix, leftLightInObjectSpace);
        leftLight.resetModelMatrix();
        leftLight.setModelMatrixPosition();
        leftLight.setModelMatrixSize();
        leftLight.setModelViewProjectionMatrix(camera.viewProjectionMatrix);

        com.calnovex.util.Math.multiplyM4V3(rightLight.position, modelMatrix,
                rightLightInObjectSpace);
        rightLight.resetModelMatrix();
        rightLight.setModelMatrixPosition();
        rightLight.setModelMatrixSize();
        rightLight.setModelViewProjectionMatrix(camera.viewProjectionMatrix);

        // The propeller takes the airplane's velocity and up for its frame, and then its own
        // orientation adds the spin accumulated in update(float).
        com.calnovex.util.Math.multiplyM4V3(propeller.position, modelMatrix, propellerInObjectSpace);
        com.calnovex.util.Math.setMatrix(propeller.modelMatrix, propeller.position, velocity, up);
        Matrix.invertM(propeller.modelMatrix, 0, propeller.modelMatrix, 0);
        propeller.setModelMatrixOrientation();
        propeller.setModelMatrixSize();
        propeller.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
    }
}
