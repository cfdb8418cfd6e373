/*
 * Lays out and advances a corridor flight scene: a plane and a chase camera move each frame while
 * corridor sections, walls, arrows, lamps and obstacles are placed ahead of them and recycled once
 * they fall behind. Each object kind has two lists: an active list that is updated, and a released
 * pool that layout draws from. Every pool is filled once at construction, so later layout only
 * moves objects between the two lists. setEnvironment picks a random corridor length, set of open
 * junction sides and obstacle mix, then builds one corridor and its junction along the plane's
 * current direction. resetEnvironment shifts the plane, camera and layout back by the corridor
 * length plus 100, and restartEnvironment returns everything to the pools and rebuilds from the
 * start state.
 */
package com.calnovex.obstacleflight;

import android.util.Log;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;
import com.calnovex.simulation.Light;
import com.calnovex.simulation.Particle;
import com.calnovex.util.Vector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

final class Simulation implements Serializable
{
    /**
     * Holds the plane while it is flying; a collision in updateObstacles removes it, and
     * restartEnvironment adds it back.
     */
    final ArrayList<AirPlane> airPlanes = new ArrayList<>(MAX_SHIP_COUNT);
    final PlayerCamera playerCamera = new PlayerCamera();
    final AirPlane airPlane = new AirPlane();

    /**
     * Created in populate; update ages its particles and resetEnvironment shifts them with the
     * rest of the scene.
     */
    ExplosionEmitter explosionEmitter;

    /**
     * When false, update returns at once, so the plane, camera and every object stay frozen.
     */
    boolean isUpdating = true;

    /**
     * Length of the straight corridor along the travel direction. setEnvironment() sets it to
     * sectionsCount * 500, so 3 sections give 1500. The junction, end walls and world shift are
     * all placed at offsets derived from it.
     */
    float corridorLength = 500;

    /**
     * Marks that no cube wall has been laid yet in the current setEnvironment(int) pass.
     */
    private final static int NONE = -1;

    /**
     * Direction IDs index directions, orientations, lampOrientations and arrowOrientations. The
     * two IDs of each pair share an axis, so id / 2 gives the axis group: LEFT/RIGHT 0, FRONT/BACK
     * 1, UP/DOWN 2.
     */
    final static int LEFT  = 0;
    final static int RIGHT = 1;
    final static int FRONT = 2;
    final static int BACK  = 3;
    final static int UP    = 4;
    final static int DOWN  = 5;

    /**
     * Distance used three ways. An object more than its radius plus 150 behind the camera is
     * released. Only obstacles less than 150 ahead are collision-tested. The end tile wall sits
     * 150 beyond the corridor.
     */
    private final static float DISTANCE_OFFSET = 150;
    /**
     * Each MAX_*_COUNT sets how many objects populate creates for that pool and the initial
     * capacity of its lists. Layout takes items with get(size - 1), which throws
     * IndexOutOfBoundsException once a pool is empty.
     */
    private final static int   MAX_SHIP_COUNT = 15;
    /**
     * Size of the indices table. Any list whose positions are recorded through indices must stay
     * shorter than this.
     */
    private final static int   MAX_INDEX_COUNT = 200;
    private final static int   MAX_REMOVED_OBJECT_COUNT = 20;
    private final static int   MAX_SECTIONS_COUNT = 100;
    private final static int   MAX_CUBE_WALL_COUNT = 15;
    private final static int   MAX_LOCATIONS_COUNT = 9;
    private final static int   MAX_LAMP_COUNT = 15;
    private final static int   MAX_TILE_WALL_COUNT = 15;
    private final static int   MAX_LASER_GRID_COUNT = 15;
    private final static int   MAX_ARROW_WALL_COUNT = 15;

    /**
     * Values stored in obstacleTypes, one per corridor piece, and switched on in
     * setEnvironment(int).
     */
    private final static int   LASER_GRID = 0;
    private final static int   CUBE_WALL = 1;

    /**
     * Indexed by axis group, then junction side 0 to 3. The values match sectionPositions and
     * sectionOrientations, so a closed side gets a tile wall exactly where an open side would get
     * a section.
     */
    private final float[][][] tilePositions;
    private final float[][][] tileOrientations;

    /**
     * Positions are indexed by axis group and side, 40 units from the arrow wall's centre.
     * Orientations are indexed by direction ID (six rows) and side, so an arrow's rotation also
     * depends on which way along the axis the plane flies.
     */
    private final float[][][] arrowPositions;
    private final float[][][] arrowOrientations;

    /**
     * Three rotation angles per direction ID. They are used for corridor sections, the end tile
     * wall, cube walls and laser grids that face along that direction. lampOrientations gives the
     * lamp angles per direction ID.
     */
    private final float[][] orientations;
    private final float[][] lampOrientations;

    /**
     * Per axis group, the four junction side offsets of 50 from the corridor axis, and the
     * rotation of the section placed on each side.
     */
    private final float[][][] sectionOrientations;
    private final float[][][] sectionPositions;

    /**
     * Unit step per direction ID: LEFT +x, RIGHT -x, FRONT +z, BACK -z, UP +y, DOWN -y. It is
     * multiplied by offsets to place objects along the corridor.
     */
    private final int[][] directions;
    /**
     * Indexed by axis group and up ID; decides whether the first laser grid of a layout is rolled
     * 90 degrees. For example, flying FRONT (group 1) with up UP gives true.
     */
    private final boolean[][] rotations;
    /**
     * Indexed by axis group and side; names the direction a junction side leads to. In group 1
     * (FRONT/BACK), side 0 leads LEFT and side 3 leads DOWN.
     */
    private final Integer[][] directionIDs;

    private final static int MAX_OBSTACLE_TYPES_COUNT = MAX_LOCATIONS_COUNT;
    private final static int MAX_ORIENTATION_COUNT = 4;
    private final static int MAX_DIRECTION_COUNT = MAX_ORIENTATION_COUNT;

    /**
     * Refilled by each setEnvironment(int) with the direction IDs of the open junction sides, in
     * their shuffled order.
     */
    ArrayList<Integer> possibleDirections = new ArrayList<>(MAX_DIRECTION_COUNT);

    /**
     * Number of 500-unit corridor pieces, from 1 to 10. A layout adds sectionsCount - 1 straight
     * sections and the same number of obstacles.
     */
    private int sectionsCount = 1;
    /**
     * How many of the four junction sides are open in the current layout, from 1 to 4.
     */
    private int orientationCount = MAX_ORIENTATION_COUNT;

    /**
     * Boxed side IDs. containedOrientations.contains compares them with equals, so matching is by
     * value.
     */
    private Integer[] orientationIDs = {0, 1, 2, 3};
    /**
     * Entry per side, true when that side is open; decides between an arrow and a closing tile
     * wall.
     */
    private boolean[] isContainingOrientation = new boolean[MAX_ORIENTATION_COUNT];

    /**
     * shuffledOrientations holds all four side IDs and is reshuffled per layout; its first
     * orientationCount entries become the open sides. containedOrientations collects those open
     * sides.
     */
    private final ArrayList<Integer> shuffledOrientations = new ArrayList<>(MAX_ORIENTATION_COUNT);
    private final ArrayList<Integer> containedOrientations = new ArrayList<>(MAX_ORIENTATION_COUNT);
    /**
     * shuffledLocations is scratch for cube-wall slots that may get a random extra cube.
     * previousLocations holds the slots filled by the last cube wall, or before the first one, the
     * plane's previous location ID.
     */
    private final ArrayList<Integer> shuffledLocations = new ArrayList<>(MAX_LOCATIONS_COUNT);
    private final ArrayList<Integer> previousLocations = new ArrayList<>(MAX_LOCATIONS_COUNT);
    private final ArrayList<Integer> obstacleTypes = new ArrayList<>(MAX_OBSTACLE_TYPES_COUNT);

    /**
     * Slots filled by the cube wall being built; copied into previousLocations and then cleared.
     */
    private final ArrayList<Integer> cubeLocations;

    /**
     * indices[i] holds i as an Integer. Positions and slot IDs are recorded with these shared
     * objects instead of boxing new ones every frame.
     */
    private Integer[] indices = new Integer[MAX_INDEX_COUNT];

    /**
     * Positions released in the current pass. It is shared scratch for every update method and
     * cleared at the start of each.
     */
    private final ArrayList<Integer> removedObjects = new ArrayList<>(MAX_REMOVED_OBJECT_COUNT);

    /**
     * Active sections, updated every frame; releasedSections is the pool that layout takes from
     * and recycling returns to. Each list pair below follows the same scheme.
     */
    final ArrayList<Section> sections = new ArrayList<>(MAX_SECTIONS_COUNT);
    private final ArrayList<Section> releasedSections = new ArrayList<>(MAX_SECTIONS_COUNT);

    final ArrayList<TileWall> tileWalls = new ArrayList<>(MAX_TILE_WALL_COUNT);
    private final ArrayList<TileWall> releasedTileWalls = new ArrayList<>(MAX_TILE_WALL_COUNT);

    final ArrayList<ArrowWall> arrowWalls = new ArrayList<>(MAX_ARROW_WALL_COUNT);
    private final ArrayList<ArrowWall> releasedArrowWalls = new ArrayList<>(MAX_ARROW_WALL_COUNT);

    final ArrayList<LaserGrid> laserGrids = new ArrayList<>(MAX_LASER_GRID_COUNT);
    private final ArrayList<LaserGrid> releasedLaserGrids = new ArrayList<>(MAX_LASER_GRID_COUNT);

    final ArrayList<CubeWall> cubeWalls = new ArrayList<>(MAX_CUBE_WALL_COUNT);
    private final ArrayList<CubeWall> releasedCubeWalls = new ArrayList<>(MAX_CUBE_WALL_COUNT);

    final ArrayList<Lamp> lamps = new ArrayList<>(MAX_LAMP_COUNT);
    private final ArrayList<Lamp> releasedLamps = new ArrayList<>(MAX_LAMP_COUNT);

    /**
     * Java serialization skips transient fields, so after deserialization this is null until
     * reassigned. updateObstacles calls it on a hit with no null check.
     */
    transient CollisionListener collisionListener;

    /**
     * Builds every lookup table first because populate lays out the start scene with them.
     */
    Simulation(CollisionListener collisionListener)
    {
        // Rows follow the direction IDs, from LEFT to DOWN.
        orientations = new float[][]{
                new float[] {0, 90, 0},
                new float[] {0, -90, 0},
                new float[] {0, 0, 0},
                new float[] {0, 180, 0},
                new float[] {-90, 0, 0},
                new float[] {90, 0, 0}};

        lampOrientations = new float[][]{
                new float[] {0, 90, 0},
                new float[] {0, 90, 0},
                new float[] {0, 180, 0},
                new float[] {0, 180, 0},
                new float[] {90, 90, 0},
                new float[] {90, 90, 0}};

        // Rows are axis groups and columns are sides; each entry is a 50-unit offset along one of
        // the two axes across the corridor.
        sectionPositions = new float[][][]{
                new float[][]{{0, 0, 50}, {0, 0, -50}, {0, 50, 0}, {0, -50, 0}},
                new float[][]{{50, 0, 0}, {-50, 0, 0}, {0, 50, 0}, {0, -50, -0}},
                new float[][]{{50, 0, 0}, {-50, 0, 0}, {0, 0, 50}, {0, 0, -50}}};

        sectionOrientations = new float[][][]{
                new float[][]{{0, 0, 0}, {0, 180, 0}, {-90, 0, 0}, {90, 0, 0}},
                new float[][]{{0, 90, 0}, {0, -90, 0}, {-90, 0, 0}, {90, 0, 0}},
                new float[][]{{0, 90, 90}, {0, -90, -90}, {0, 0, 0}, {0, 180, 0}}};

        // Same side layout as sectionPositions but 40 units out, so arrows sit inside the arrow
        // wall.
        arrowPositions = new float[][][]{
                new float[][]{{0, 0, 40}, {0, 0, -40}, {0, 40, 0}, {0, -40, 0}},
                new float[][]{{40, 0, 0}, {-40, 0, 0}, {0, 40, 0}, {0, -40, -0}},
                new float[][]{{40, 0, 0}, {-40, 0, 0}, {0, 0, 40}, {0, 0, -40}}};

        arrowOrientations = new float[][][]{
                new float[][]{{0, 0, 90}, {0, 180, -90}, {-90, 0, 90}, {90, 0, 90}},
                new float[][]{{0, 0, -90}, {0, 180, 90}, {-90, 0, -90}, {90, 0, -90}},
                new float[][]{{0, 90, -90}, {0, -90, 90}, {-90, 0, 0}, {90, 0, 180}},
                new float[][]{{0, 90, 90}, {0, -90, -90}, {-90, 0, 180}, {90, 0, 0}},
                new float[][]{{0, 90, 180}, {0, -90, 180}, {0, 0, 180}, {0, 180, 180}},
                new float[][]{{0, 90, 0}, {0, -90, 0}, {0, 0, 0}, {0, 180, 0}}};

        tilePositions = new float[][][]{
                new float[][]{{0, 0, 50}, {0, 0, -50}, {0, 50, 0}, {0, -50, 0}},
                new float[][]{{50, 0, 0}, {-50, 0, 0}, {0, 50, 0}, {0, -50, -0}},
                new float[][]{{50, 0, 0}, {-50, 0, 0}, {0, 0, 50}, {0, 0, -50}}};

        tileOrientations = new float[][][]{
                new float[][]{{0, 0, 0}, {0, 180, 0}, {-90, 0, 0}, {90, 0, 0}},
                new float[][]{{0, 90, 0}, {0, -90, 0}, {-90, 0, 0}, {90, 0, 0}},
                new float[][]{{0, 90, 90}, {0, -90, -90}, {0, 0, 0}, {0, 180, 0}}};

        // Integer steps so they can be mixed with XOR when lamps are placed in
        // setEnvironment(int).
        directions = new int[][]{
                new int[] {1, 0, 0},
                new int[] {-1, 0, 0},
                new int[] {0, 0, 1},
                new int[] {0, 0, -1},
                new int[] {0, 1, 0},
                new int[] {0, -1, 0}};

        rotations = new boolean[][] {
                new boolean[] {false, false, false, false, true, true},
                new boolean[] {false, false, false, false, true, true},
                new boolean[] {false, false, true, true, false, false}
        };

        // For example, row 2 (UP/DOWN) lists LEFT, RIGHT, FRONT, BACK as the sides a vertical
        // corridor can turn to.
        directionIDs = new Integer[][]{
                {FRONT, BACK, UP, DOWN},
                {LEFT, RIGHT, UP, DOWN},
                {LEFT, RIGHT, FRONT, BACK}} ;

        // Initial capacity only; the list grows if a wall fills more slots.
        cubeLocations = new ArrayList<>(8);

        this.collisionListener = collisionListener;

        populate();
    }

    /**
     * Pools must exist before setSections, setLamps and setEnvironment take from them.
     * shuffledOrientations must be filled before setEnvironment() shuffles it, and the emitter
     * must exist before update reads its particles.
     */
    private void populate()
    {
        createIndices();
        createSections();
        createTileWalls();
        createArrowWalls();
        createLamps();
        createCubeWalls();
        createLaserGrids();
        createShuffledOrientations();

        explosionEmitter = new ExplosionEmitter();
        airPlanes.add(airPlane);

        setSections();
        setLamps();
        setEnvironment();
    }

    /**
     * Steps one frame; does nothing while isUpdating is false.
     */
    void update(float frameTime)
    {
        if (!isUpdating)
            return;

        // Disable drive state.
        if (airPlane.startTime >= 1 && airPlane.state == AirPlane.DRIVE)
            airPlane.state = AirPlane.FLIGHT;

        // Stores the pre-step positions so that, after airPlane.update, the previous fields hold
        // last frame's values.
        airPlane.positionPrevious.set(airPlane.position);
        airPlane.leftLightPreviousPosition.set(airPlane.leftLight.position);
        airPlane.rightLightPreviousPosition.set(airPlane.rightLight.position);

        airPlane.update(frameTime);

        // The camera follows the plane's new position first; the plane's camera-dependent update
        // then runs against the moved camera.
        updateCameras(frameTime);
        airPlane.update(playerCamera);
        updateArrowStates(frameTime);

        // Sections and lamps are only recycled, arrow walls are also animated, and tile walls,
        // cube walls and laser grids are also tested for collision.
        updateObjects(sections, releasedSections);
        updateObstacles(tileWalls, releasedTileWalls);
        updateObjects(arrowWalls, releasedArrowWalls, frameTime);

        // Skips empty lists, where the generic methods would only compute the camera projection.
        if (lamps.size() != 0)
            updateObjects(lamps, releasedLamps);

        if (cubeWalls.size() != 0)
            updateObstacles(cubeWalls, releasedCubeWalls);

        if (laserGrids.size() != 0)
            updateObstacles(laserGrids, releasedLaserGrids);

        // Expired explosion particles go back to the emitter's pool.
        if (explosionEmitter.particles.size() != 0)
            updateParticles(explosionEmitter.particles, explosionEmitter.releasedParticles, frameTime);
    }

    /**
     * Puts the plane and camera back into the start state and rebuilds the scene, for example
     * after a collision.
     */
    void restartEnvironment()
    {
        // Re-adds the plane that updateObstacles removes on a hit.
        airPlanes.add(airPlane);

        airPlane.position.set(0, -45, 0);
        airPlane.directionID = FRONT;
        airPlane.directionPreviousID = RIGHT;
        // Seeds previousLocations in setEnvironment(int), so the first cube wall of the new layout
        // puts a cube in slot BACK (3).
        airPlane.locationPreviousID = BACK;
        airPlane.upID = UP;
        airPlane.upPreviousID = UP;
        airPlane.locationID = BACK;
        airPlane.speed = 250;
        airPlane.steeringForceFactor = 10;
        airPlane.startTime = 0;
        airPlane.distance = 0;

        airPlane.up.set(0.0f, 1.0f, 0.0f);
        airPlane.velocity.set(0.0f, 0.0f, 1.0f);

        // Camera offsets behind and ahead of the plane along the initial +z travel direction.
        playerCamera.desiredPositionDirection.set(0.0f, 0.0f, -55.0f);
        playerCamera.desiredCenterDirection.set(0.0f, 0.0f, 79.0f);
        playerCamera.borderPlaneNormal.set(0.0f, 0.0f, 1.0f);

        playerCamera.position.set(0.0f, -30.0f, -50.0f);
        playerCamera.positionDirection.set(0.0f, 0.0f, 0.0f);
        playerCamera.centerDirection.set(0.0f, 0.0f, 0.0f);

        // All active objects are moved into their pools and the lists cleared, so the rebuild
        // below can draw freely. Arrows and cubes stay inside their walls and are returned when
        // that wall is next laid out.
        final ArrayList<Section> sections = this.sections;
        final ArrayList<Section> releasedSections = this.releasedSections;

        final ArrayList<ArrowWall> arrowWalls = this.arrowWalls;
        final ArrayList<ArrowWall> releasedArrowWalls = this.releasedArrowWalls;

        final ArrayList<CubeWall> cubeWalls = this.cubeWalls;
        final ArrayList<CubeWall> releasedCubeWalls = this.releasedCubeWalls;

        final ArrayList<TileWall> tileWalls = this.tileWalls;
        final ArrayList<TileWall> releasedTileWalls = this.releasedTileWalls;

        final ArrayList<LaserGrid> laserGrids = this.laserGrids;
        final ArrayList<LaserGrid> releasedLaserGrids = this.releasedLaserGrids;

        final ArrayList<Lamp> lamps = this.lamps;
        final ArrayList<Lamp> releasedLamps = this.releasedLamps;

        for (int index = 0; index < sections.size(); index++)
            releasedSections.add(sections.get(index));

        sections.clear();

        for (int index = 0; index < arrowWalls.size(); index++)
            releasedArrowWalls.add(arrowWalls.get(index));

        arrowWalls.clear();

        for (int index = 0; index < cubeWalls.size(); index++)
            releasedCubeWalls.add(cubeWalls.get(index));

        cubeWalls.clear();

        for (int index = 0; index < tileWalls.size(); index++)
            releasedTileWalls.add(tileWalls.get(index));

        tileWalls.clear();

        for (int index = 0; index < laserGrids.size(); index++)
            releasedLaserGrids.add(laserGrids.get(index));

        laserGrids.clear();

        for (int index = 0; index < lamps.size(); index++)
            releasedLamps.add(lamps.get(index));

        lamps.clear();

        // setSections and setLamps lay out the start stretch, then setEnvironment() builds the
        // first corridor along airPlane.directionID as set above.
        setSections();
        setLamps();
        setEnvironment();
    }

    /**
     * Moves the plane, camera, sections, tile walls, arrow walls and particles back along the
     * plane's previous direction by corridorLength plus 100.
     */
    void resetEnvironment()
    {
        // This local constant shadows the class's 150. The shift equals the offset at which
        // setEnvironment(int) placed the junction sections.
        final float DISTANCE_OFFSET = 100;

        final ArrayList<Section> sections = this.sections;
        final ArrayList<TileWall> tileWalls = this.tileWalls;
        final ArrayList<ArrowWall> arrowWalls = this.arrowWalls;

        // With direction (0, 0, 1) and corridorLength 1500, x and y are 0 and z is 1600, so a
        // junction section at (50, 0, 1600) moves to (50, 0, 0).
        Vector direction = airPlane.desiredDirections[airPlane.directionPreviousID];

        final float x = direction.x * (DISTANCE_OFFSET + corridorLength);
        final float y = direction.y * (DISTANCE_OFFSET + corridorLength);
        final float z = direction.z * (DISTANCE_OFFSET + corridorLength);

        // The plane, its previous position, its lights and the camera all move by the same amount,
        // so their relative placement and the previous-to-current step are kept.
        airPlane.position.x -= x;
        airPlane.position.y -= y;
        airPlane.position.z -= z;

        airPlane.positionPrevious.x -= x;
        airPlane.positionPrevious.y -= y;
        airPlane.positionPrevious.z -= z;

        playerCamera.position.x -= x;
        playerCamera.position.y -= y;
        playerCamera.position.z -= z;

        airPlane.leftLightPreviousPosition.x -= x;
        airPlane.leftLightPreviousPosition.y -= y;
        airPlane.leftLightPreviousPosition.z -= z;

        airPlane.rightLightPreviousPosition.x -= x;
        airPlane.rightLightPreviousPosition.y -= y;
        airPlane.rightLightPreviousPosition.z -= z;

        airPlane.leftLight.position.x -= x;
        airPlane.leftLight.position.y -= y;
        airPlane.leftLight.position.z -= z;

        airPlane.rightLight.position.x -= x;
        airPlane.rightLight.position.y -= y;
        airPlane.rightLight.position.z -= z;

        // A moved entity needs its model matrix rebuilt. It is reset first so that position and
        // orientation are applied to a fresh matrix.
        for (int index = 0, size = sections.size(); index < size; index++)
        {
            Section section = sections.get(index);

            section.position.x -= x;
            section.position.y -= y;
            section.position.z -= z;

            section.resetModelMatrix();
            section.setModelMatrixPosition();
            section.setModelMatrixOrientation();
        }

        for (int index = 0, size = tileWalls.size(); index < size; index++)
        {
            TileWall tileWall = tileWalls.get(index);

            tileWall.position.x -= x;
            tileWall.position.y -= y;
            tileWall.position.z -= z;

            tileWall.resetModelMatrix();
            tileWall.setModelMatrixPosition();
            tileWall.setModelMatrixOrientation();
        }

        // Each arrow moves with its wall. The wall's light is rebuilt with position and size
        // rather than orientation.
        for (int indexWall = 0, sizeWalls = arrowWalls.size(); indexWall < sizeWalls; indexWall++)
        {
            ArrowWall arrowWall = arrowWalls.get(indexWall);
            ArrayList<Arrow> arrows = arrowWall.arrows;

            for (int indexArrow = 0, sizeArrows = arrows.size(); indexArrow < sizeArrows; indexArrow++)
            {
                Arrow arrow = arrows.get(indexArrow);

                arrow.position.x -= x;
                arrow.position.y -= y;
                arrow.position.z -= z;

                arrow.resetModelMatrix();
                arrow.setModelMatrixPosition();
                arrow.setModelMatrixOrientation();
            }

            Light light = arrowWall.light;

            light.position.x -= x;
            light.position.y -= y;
            light.position.z -= z;

            light.resetModelMatrix();
            light.setModelMatrixPosition();
            light.setModelMatrixSize();
        }

        // Only particle positions are shifted; updateParticles refreshes them against the camera
        // on the next frame.
        ArrayList<Flame> particles = explosionEmitter.particles;

        for (int index = 0, size = particles.size(); index < size; index++)
        {
            Flame particle = particles.get(index);

            particle.position.x -= x;
            particle.position.y -= y;
            particle.position.z -= z;
        }
    }

    /**
     * Fills indices with 0 to 199 once; the table is never changed afterwards.
     */
    private void createIndices()
    {
        Integer[] indices = this.indices;

        for (int index = 0; index < MAX_INDEX_COUNT; index++)
        {
            indices[index] = index;
        }
    }

    /**
     * Copies side IDs 0 to 3 in order; setEnvironment() later shuffles this list in place.
     */
    private void createShuffledOrientations()
    {
        ArrayList<Integer> orientations = this.shuffledOrientations;
        Integer[] orientationIDs = this.orientationIDs;

        for (int index = 0; index < MAX_ORIENTATION_COUNT; index++)
            orientations.add(orientationIDs[index]);
    }

    private void createSections()
    {
        final ArrayList<Section> releasedSections = this.releasedSections;

        for (int index = 0; index < MAX_SECTIONS_COUNT; index++)
            releasedSections.add(new Section());
    }

    private void createTileWalls()
    {
        final ArrayList<TileWall> releasedTileWalls = this.releasedTileWalls;

        for (int index = 0; index < MAX_TILE_WALL_COUNT; index++)
            releasedTileWalls.add(new TileWall());
    }

    /**
     * Each wall gets its own pool of four arrows, one per junction side, enough for a fully open
     * junction.
     */
    private void createArrowWalls()
    {
        final ArrayList<ArrowWall> releasedArrowWalls = this.releasedArrowWalls;

        for (int indexWall = 0; indexWall < MAX_ARROW_WALL_COUNT; indexWall++)
        {
            ArrowWall arrowWall = new ArrowWall();
            ArrayList<Arrow> releasedArrows = arrowWall.releasedArrows;

            for (int indexArrow = 0; indexArrow < MAX_DIRECTION_COUNT; indexArrow++)
                releasedArrows.add(new Arrow());

            releasedArrowWalls.add(arrowWall);
        }
    }

    private void createLamps()
    {
        final ArrayList<Lamp> releasedLamps = this.releasedLamps;

        for (int index = 0; index < MAX_LAMP_COUNT; index++)
            releasedLamps.add(new Lamp());
    }

    /**
     * Each wall gets nine cubes, one per location slot.
     */
    private void createCubeWalls()
    {
        final ArrayList<CubeWall> releasedCubeWalls = this.releasedCubeWalls;

        for (int indexWall = 0; indexWall < MAX_CUBE_WALL_COUNT; indexWall++)
        {
            CubeWall cubeWall = new CubeWall();
            ArrayList<Cube> releasedCubes = cubeWall.releasedCubes;
            Vector orientation = cubeWall.orientation;

            for (int indexCube = 0; indexCube < MAX_LOCATIONS_COUNT; indexCube++)
            {
                Cube cube = new Cube();
                // Every cube's orientation points to the wall's own Vector, so setting the wall's
                // orientation turns all its cubes.
                cube.orientation = orientation;

                releasedCubes.add(cube);
            }

            releasedCubeWalls.add(cubeWall);
        }
    }

    private void createLaserGrids()
    {
        final ArrayList<LaserGrid> releasedGrids = this.releasedLaserGrids;

        for (int index = 0; index < MAX_LASER_GRID_COUNT; index++)
            releasedGrids.add(new LaserGrid());
    }

    /**
     * Places two straight sections along z at 50 and -450, 500 apart, for the start stretch. Each
     * is taken from the end of the pool, so removing it shifts no other element.
     */
    private void setSections()
    {
        final ArrayList<Section> sections = this.sections;
        final ArrayList<Section> releasedSections = this.releasedSections;

        Section section;
        int index;

        index = releasedSections.size() - 1;
        section = releasedSections.get(index);
        sections.add(section);
        releasedSections.remove(index);

        section.position.set(0, 0,50);
        section.orientation.set(0, 0, 0);

        section.resetModelMatrix();
        section.setModelMatrixPosition();
        section.setModelMatrixOrientation();

        index = releasedSections.size() - 1;
        section = releasedSections.get(index);
        sections.add(section);
        releasedSections.remove(index);

        section.position.set(0, 0,-450);
        section.orientation.set(0, 0, 0);

        section.resetModelMatrix();
        section.setModelMatrixPosition();
        section.setModelMatrixOrientation();
    }

    /**
     * Places two lamps 47.5 off the axis on x and y, at z 50 and 300, turned for the plane's
     * current direction. Each lamp's light matrix is rebuilt after the lamp's own.
     */
    private void setLamps()
    {
        final ArrayList<Lamp> lamps = this.lamps;
        final ArrayList<Lamp> releasedLamps = this.releasedLamps;

        Lamp lamp;
        int index;

        float[] orientation = lampOrientations[airPlane.directionID];

        float x = orientation[0];
        float y = orientation[1];
        float z = orientation[2];

        index = releasedLamps.size() - 1;
        lamp = releasedLamps.get(index);
        lamps.add(lamp);
        releasedLamps.remove(index);

        lamp.orientation.set(x, y, z);
        lamp.position.set(47.5f, 47.5f, 50);

        lamp.resetModelMatrix();
        lamp.setModelMatrixPosition();
        lamp.setModelMatrixOrientation();

        Light light = lamp.light;

        light.resetModelMatrix();
        light.setModelMatrixPosition();
        light.setModelMatrixSize();

        index = releasedLamps.size() - 1;
        lamp = releasedLamps.get(index);
        lamps.add(lamp);
        releasedLamps.remove(index);

        lamp.orientation.set(x, y, z);
        lamp.position.set(47.5f, 47.5f,300);

        lamp.resetModelMatrix();
        lamp.setModelMatrixPosition();
        lamp.setModelMatrixOrientation();

        light = lamp.light;

        light.resetModelMatrix();
        light.setModelMatrixPosition();
        light.setModelMatrixSize();
    }

    /**
     * Integer == int unboxes the element, so values are compared; a null element would throw
     * NullPointerException.
     */
    private boolean contains(int id, ArrayList<Integer> ids)
    {
        for (Integer temp : ids)
            if (temp == id)
                return true;

        return false;
    }

    /**
     * Builds one layout along directionID: open junction sections, straight sections, an end tile
     * wall, and an arrow wall with arrows on open sides and tile walls on closed ones. It then
     * adds a lamp and an obstacle for each corridor piece. It relies on setEnvironment() having
     * set orientationCount, sectionsCount, corridorLength and obstacleTypes and cleared
     * containedOrientations.
     */
    private void setEnvironment(int directionID)
    {
        final ArrayList<Integer> obstacleTypes = this.obstacleTypes;
        final ArrayList<Section> sections = this.sections;
        final ArrayList<Section> releasedSections = this.releasedSections;
        final ArrayList<ArrowWall> arrowWalls = this.arrowWalls;
        final ArrayList<ArrowWall> releasedArrowWalls = this.releasedArrowWalls;
        final ArrayList<TileWall> tileWalls = this.tileWalls;
        final ArrayList<TileWall> releasedTileWalls = this.releasedTileWalls;
        final ArrayList<Integer> shuffledOrientations = this.shuffledOrientations;
        final ArrayList<Integer> containedOrientations = this.containedOrientations;

        final ArrayList<Integer> possibleDirections = this.possibleDirections;

        possibleDirections.clear();

        final boolean[] isContainingOrientation = this.isContainingOrientation;
        final Integer[] orientationIDs = this.orientationIDs;
        final ArrayList<Integer> previousLocations = this.previousLocations;

        final float[][] arrowOrientations = this.arrowOrientations[directionID];

        // For example, FRONT (2) gives group 1 and DOWN (5) gives group 2.
        int groupID = directionID / 2;

        final Integer[] directionIDs = this.directionIDs[groupID];
        final float[][] arrowPositions = this.arrowPositions[groupID];
        final float[][] tilePositions = this.tilePositions[groupID];
        final float[][] tileOrientations = this.tileOrientations[groupID];
        final float[][] sectionPositions = this.sectionPositions[groupID];
        final float[][] sectionOrientations = this.sectionOrientations[groupID];

        final int orientationCount = this.orientationCount;
        final float corridorLength = this.corridorLength;

        final AirPlane airPlane = this.airPlane;

        previousLocations.clear();
        // Only the plane's previous location is known before the first cube wall, so it seeds the
        // slots that wall builds against.
        previousLocations.add(indices[airPlane.locationPreviousID]);

        // Start roll of the first laser grid; each later laser grid flips it.
        boolean rotation = rotations[groupID][airPlane.upID];

        final int corridorCount = sectionsCount;

        Section section;
        TileWall tileWall;
        ArrowWall arrowWall;
        Arrow arrow;
        Light light;

        Lamp lamp;
        int index;

        int[] direction = directions[directionID];

        final int dirX = direction[0];
        final int dirY = direction[1];
        final int dirZ = direction[2];

        float[] orientation = orientations[directionID];

        final float x = orientation[0];
        final float y = orientation[1];
        final float z = orientation[2];

        orientation = lampOrientations[directionID];

        float rx = orientation[0];
        float ry = orientation[1];
        float rz = orientation[2];

        // Example for an open side: corridorLength 1500, flying FRONT, side 0 gives (50, 0, 0) +
        // (0, 0, 1600) = (50, 0, 1600), and possibleDirections gets LEFT.
        for (int indexOrientation = 0; indexOrientation < orientationCount; indexOrientation++)
        {
            int orientationID = shuffledOrientations.get(indexOrientation);

            containedOrientations.add(orientationID);

            index = releasedSections.size() - 1;
            section = releasedSections.get(index);
            sections.add(section);
            releasedSections.remove(index);

            float[] position = sectionPositions[orientationID];

            final float offset = corridorLength + 100;

            section.position.set(position[0] + dirX * offset, position[1] + dirY * offset, position[2] + dirZ * offset);

            orientation = sectionOrientations[orientationID];

            section.orientation.set(orientation[0], orientation[1], orientation[2]);

            section.resetModelMatrix();
            section.setModelMatrixPosition();
            section.setModelMatrixOrientation();

            possibleDirections.add(directionIDs[orientationID]);
        }

        // Starts at piece 1 because setSections covers the first 500 units. With sectionsCount 3,
        // sections go to 550 and 1050 along the direction; with sectionsCount 1, none are added.
        for (int indexCorridor = 1; indexCorridor < corridorCount; indexCorridor++)
        {
            index = releasedSections.size() - 1;
            section = releasedSections.get(index);
            sections.add(section);
            releasedSections.remove(index);

            final float offset = indexCorridor * 500 + 50;

            section.position.set(offset * dirX, offset * dirY, offset * dirZ);
            section.orientation.set(x, y, z);

            section.resetModelMatrix();
            section.setModelMatrixPosition();
            section.setModelMatrixOrientation();
        }

        // Turns the open sides into per-side flags for the arrow and tile wall loop below.
        for (int indexOrientation = 0, size = orientationIDs.length; indexOrientation < size; indexOrientation++)
            isContainingOrientation[indexOrientation] = containedOrientations.contains(orientationIDs[indexOrientation]);

        // End tile wall across the corridor at corridorLength + 150, beyond the junction.
        index = releasedTileWalls.size() - 1;
        tileWall = releasedTileWalls.get(index);
        tileWalls.add(tileWall);
        releasedTileWalls.remove(index);

        final float offset0 = corridorLength + DISTANCE_OFFSET;

        tileWall.position.set(offset0 * dirX, offset0 * dirY, offset0 * dirZ);
        tileWall.orientation.set(x, y, z);

        tileWall.resetModelMatrix();
        tileWall.setModelMatrixPosition();
        tileWall.setModelMatrixOrientation();

        index = releasedArrowWalls.size() - 1;
        arrowWall = releasedArrowWalls.get(index);
        arrowWalls.add(arrowWall);
        releasedArrowWalls.remove(index);

        // One unit nearer than the end tile wall, so the arrow wall sits just in front of it.
        final float offset1 = corridorLength + (DISTANCE_OFFSET - 1.0f);

        arrowWall.position.set(offset1 * dirX, offset1 * dirY, offset1 * dirZ);

        ArrayList<Arrow> arrows = arrowWall.arrows;
        ArrayList<Arrow> releasedArrows = arrowWall.releasedArrows;

        // The wall's previous arrows go back to its pool before new ones are drawn.
        for (int indexArrow = 0, indexSize = arrows.size(); indexArrow < indexSize; indexArrow++)
            releasedArrows.add(arrows.get(indexArrow));

        light = arrowWall.light;
        light.position.set(arrowWall.position);
        // The light sits 40 units back from the arrow wall, toward the corridor start.
        light.position.add(-dirX * 40, -dirY * 40, -dirZ * 40);

        light.resetModelMatrix();
        light.setModelMatrixPosition();
        light.setModelMatrixSize();

        arrows.clear();

        float[] arrowOrientation;

        // Every side gets exactly one of two things: an arrow on the arrow wall if open, or a tile
        // wall closing the opening if not.
        for (int indexOrientation = 0; indexOrientation < MAX_DIRECTION_COUNT; indexOrientation++)
            if (isContainingOrientation[indexOrientation])
            {
                index = releasedArrows.size() - 1;
                arrow = releasedArrows.get(index);
                arrows.add(arrow);
                releasedArrows.remove(index);

                float[] offset = arrowPositions[indexOrientation];

                arrow.position.set(arrowWall.position.x + offset[0], arrowWall.position.y + offset[1], arrowWall.position.z + offset[2]);

                arrowOrientation = arrowOrientations[indexOrientation];

                arrow.orientation.set(arrowOrientation[0], arrowOrientation[1], arrowOrientation[2]);

                arrow.resetModelMatrix();
                arrow.setModelMatrixPosition();
                arrow.setModelMatrixOrientation();
            }
            else
            {
                index = releasedTileWalls.size() - 1;
                tileWall = releasedTileWalls.get(index);
                tileWalls.add(tileWall);
                releasedTileWalls.remove(index);

                float[] offset = tilePositions[indexOrientation];

                // Same offset as the junction sections, so the tile wall lands exactly where that
                // side's section would be.
                final float offset2 = corridorLength + 100;

                tileWall.position.set(offset[0] + dirX * offset2, offset[1] + dirY * offset2, offset[2] + dirZ * offset2);

                orientation = tileOrientations[indexOrientation];

                tileWall.orientation.set(orientation[0], orientation[1], orientation[2]);

                tileWall.resetModelMatrix();
                tileWall.setModelMatrixPosition();
                tileWall.setModelMatrixOrientation();
            }

        // Stays NONE until the first cube wall is built; laser grids leave it unchanged.
        int obstacleType;
        int previousObstacleType = NONE;


        // One lamp and one obstacle per corridor piece. obstacleTypes holds sectionsCount - 1
        // entries, matching this loop.
        for (int indexCorridor = 0, indexMax = corridorCount - 1; indexCorridor < indexMax; indexCorridor++)
        {
            Integer[] indices = this.indices;

            index = releasedLamps.size() - 1;
            lamp = releasedLamps.get(index);
            lamps.add(lamp);
            releasedLamps.remove(index);

            lamp.orientation.set(rx, ry, rz);

            obstacleType = obstacleTypes.get(indexCorridor);

            switch (obstacleType)
            {
                case CUBE_WALL:
                    final ArrayList<CubeWall> cubeWalls = this.cubeWalls;
                    final ArrayList<CubeWall> releasedCubeWalls = this.releasedCubeWalls;
                    final ArrayList<Integer> cubeLocations = this.cubeLocations;

                    // The nine slot positions a cube can fill, chosen for the plane's current
                    // direction and up.
                    Vector[] locations = airPlane.desiredPositions[airPlane.directionID][airPlane.upID];

                    // Piece 0 puts the lamp at 550 and the wall at 800; each later piece adds 500
                    // to both.
                    final float offset3 = indexCorridor * 500 + 550;

                    // dirX ^ 1 gives 1 for a component of 0, adding 47.5 across the axis, and 0
                    // for a component of 1. Flying FRONT at piece 0, for example, gives (47.5,
                    // 47.5, 550).
                    lamp.position.set(offset3 * dirX + (dirX ^ 1) * 47.5f, offset3 * dirY + (dirY ^ 1) * 47.5f, offset3 * dirZ + (dirZ ^ 1) * 47.5f);

                    index = releasedCubeWalls.size() - 1;
                    final CubeWall cubeWall = releasedCubeWalls.get(index);
                    cubeWalls.add(cubeWall);
                    releasedCubeWalls.remove(index);

                    Vector position = cubeWall.position;

                    final float offset4 = indexCorridor * 500 + 800;

                    position.set(offset4 * dirX, offset4 * dirY, offset4 * dirZ);

                    // The wall's cubes share this orientation vector, so this one call orients
                    // them all.
                    cubeWall.orientation.set(x, y, z);
                    light = cubeWall.light;

                    light.resetModelMatrix();
                    light.setModelMatrixPosition();
                    light.setModelMatrixSize();

                    boolean append;
                    ArrayList<Cube> cubes = cubeWall.cubes;
                    ArrayList<Cube> releasedCubes = cubeWall.releasedCubes;

                    for (int indexCube = 0, indexSize = cubes.size(); indexCube < indexSize; indexCube++)
                        releasedCubes.add(cubes.get(indexCube));

                    cubes.clear();

                    Cube cube;

                    // True only for the first cube wall of this layout.
                    append = previousObstacleType == NONE;

                    ArrayList<Integer> shuffledLocations = this.shuffledLocations;

                    shuffledLocations.clear();

                    // On the first wall, cubes go into the slots listed in previousLocations and
                    // every other slot becomes a candidate. On later walls, cubes go into the
                    // slots the previous wall left empty, and that wall's filled slots become
                    // candidates.
                    for (int indexCube = 0; indexCube < MAX_LOCATIONS_COUNT; indexCube++)
                        if (append ^ !contains(indexCube, previousLocations))
                        {
                            index = releasedCubes.size() - 1;
                            cube = releasedCubes.get(index);
                            cubes.add(cube);
                            releasedCubes.remove(index);

                            Vector location = locations[indexCube];

                            cube.position.set(location.x + position.x, location.y + position.y, location.z + position.z);
                            cubeLocations.add(indices[indexCube]);

                            cube.resetModelMatrix();
                            cube.setModelMatrixPosition();
                            cube.setModelMatrixOrientation();
                        }
                        else
                            shuffledLocations.add(indices[indexCube]);

                    Integer locationID;
                    int size = shuffledLocations.size();

                    // max is at most size - 1, so at least one candidate slot stays empty; with 8
                    // candidates, up to 7 get extra cubes. With no candidates, max is -1 and the
                    // loop below is skipped.
                    int max = Math.min(size - 1, com.calnovex.util.Math.random(0, size));

                    Collections.shuffle(shuffledLocations);

                    for (int indexCube = 0; indexCube < max; indexCube++)
                    {
                        index = releasedCubes.size() - 1;
                        cube = releasedCubes.get(index);
                        cubes.add(cube);
                        releasedCubes.remove(index);

                        locationID = shuffledLocations.get(indexCube);

                        Vector location = locations[locationID];

                        cube.position.set(location.x + position.x, location.y + position.y, location.z + position.z);
                        cubeLocations.add(locationID);

                        cube.resetModelMatrix();
                        cube.setModelMatrixPosition();
                        cube.setModelMatrixOrientation();
                    }

                    // The next cube wall is built against the slots this wall filled.
                    previousLocations.clear();

                    for (int indexCube = 0, indexSize = cubeLocations.size(); indexCube < indexSize; indexCube++)
                        previousLocations.add(cubeLocations.get(indexCube));

                    cubeLocations.clear();

                    previousObstacleType = obstacleType;

                    break;

                case LASER_GRID:
                    final ArrayList<LaserGrid> laserGrids = this.laserGrids;
                    final ArrayList<LaserGrid> releasedGrids = this.releasedLaserGrids;
                    LaserGrid laserGrid;

                    final float offset5 = indexCorridor * 500 + 550;

                    lamp.position.set(offset5 * dirX + (dirX ^ 1) * 47.5f, offset5 * dirY + (dirY ^ 1) * 47.5f, offset5 * dirZ + (dirZ ^ 1) * 47.5f);

                    index = releasedGrids.size() - 1;
                    laserGrid = releasedGrids.get(index);
                    laserGrids.add(laserGrid);
                    releasedGrids.remove(index);

                    // Reuses the local declared in the cube-wall case; a switch body is one scope
                    // in Java, and the variable is assigned here before use.
                    position = laserGrid.position;

                    final float offset6 = indexCorridor * 500 + 800;

                    position.set(offset6 * dirX, offset6 * dirY, offset6 * dirZ);

                    // The grid is rolled 90 degrees when rotation is set; the flip below makes
                    // consecutive laser grids alternate.
                    if (rotation)
                        laserGrid.orientation.set(x, y, 90);
                    else
                        laserGrid.orientation.set(x, y, 0);

                    laserGrid.resetModelMatrix();
                    laserGrid.setModelMatrixPosition();
                    laserGrid.setModelMatrixOrientation();

                    light = laserGrid.light;

                    light.resetModelMatrix();
                    light.setModelMatrixPosition();
                    light.setModelMatrixSize();

                    rotation = !rotation;
                    break;

                // Reached only if obstacleTypes holds a value other than LASER_GRID or CUBE_WALL;
                // the lamp is still placed below.
                default:
                    Log.e("ERROR", "No Type");
                    break;
            }

            // The lamp's position was set inside the switch, so its matrices are rebuilt only now.
            lamp.resetModelMatrix();
            lamp.setModelMatrixPosition();
            lamp.setModelMatrixOrientation();

            light = lamp.light;

            light.resetModelMatrix();
            light.setModelMatrixPosition();
            light.setModelMatrixSize();
        }
    }

    /**
     * Draws the random parameters for a new layout and builds it along the plane's current
     * direction. Math.min caps each draw; with a draw of 4 for sectionsCount, corridorLength
     * becomes 2000 and three obstacle types are chosen.
     */
    void setEnvironment()
    {
        orientationCount = Math.min(MAX_ORIENTATION_COUNT, com.calnovex.util.Math.random(1, MAX_ORIENTATION_COUNT + 1));

        Collections.shuffle(shuffledOrientations);
        // Must be cleared here; setEnvironment(int) only adds to it.
        containedOrientations.clear();

        sectionsCount = Math.min(10, com.calnovex.util.Math.random(1, 10 + 1));
        corridorLength = sectionsCount * 500;

        Integer[] indices = this.indices;
        final ArrayList<Integer> obstacleTypes = this.obstacleTypes;

        obstacleTypes.clear();

        // Any draw above CUBE_WALL is capped to CUBE_WALL. indices supplies the boxed value.
        for (int index = 0, indexSize = sectionsCount - 1; index < indexSize; index++)
            obstacleTypes.add(indices[Math.min(CUBE_WALL, com.calnovex.util.Math.random(0, CUBE_WALL + 2))]);

        setEnvironment(airPlane.directionID);
    }

    private void updateCameras(float frameTime)
    {
        playerCamera.update(frameTime, airPlane);
    }

    /**
     * Ages each particle by frameTime. A particle past its liveTime is returned to the pool; any
     * other is animated and refreshed against the camera.
     */
    private <T extends Particle & Animated> void updateParticles(ArrayList<T> particles, ArrayList<T> releasedParticles, float frameTime)
    {
        final PlayerCamera playerCamera = this.playerCamera;
        final Integer[] indices = this.indices;
        final ArrayList<Integer> removedObjects = this.removedObjects;

        removedObjects.clear();

        for (int index = 0, size = particles.size(); index < size; index++)
        {
            Particle particle = particles.get(index);

            particle.aliveTime += frameTime;

            if (particle.aliveTime > particle.liveTime)
            {
                releasedParticles.add((T) particle);
                // Records the list position for removal after the loop, so the list is not changed
                // while it is being walked.
                removedObjects.add(indices[index]);
            }
            else
            {
                ((Animated) particle).animate(frameTime);
                particle.update(playerCamera);
            }
        }

        // Remove from the highest index down so earlier removals don't shift later ones.
        Collections.sort(removedObjects, Collections.reverseOrder());

        // The int cast selects remove(int index) rather than remove(Object), which would search
        // for an element equal to the Integer.
        for (Integer index : removedObjects)
            particles.remove((int) index);
    }

    /**
     * Recycles objects left behind by the camera and refreshes the rest against it.
     */
    private <T extends Entity> void updateObjects(ArrayList<T> objects, ArrayList<T> releasedObjects)
    {
        final Integer[] indices = this.indices;
        final ArrayList<Integer> removedObjects = this.removedObjects;
        final Camera playerCamera = this.playerCamera;
        final AirPlane airPlane = this.airPlane;

        removedObjects.clear();

        Vector direction = airPlane.desiredDirections[airPlane.directionID];

        // Distances are projections onto the travel direction. distanceBehind is negative for an
        // object behind the camera.
        float off0 = playerCamera.position.dotProduct(direction);

        for (int index = 0, size = objects.size(); index < size; index++)
        {
            T object = objects.get(index);

            final float distanceBehind = object.position.dotProduct(direction) - off0;

            // For example, with the camera at 1000, an object at 700 with radius 100 gives -300,
            // below -250, so it is released.
            if (distanceBehind < -object.radius - DISTANCE_OFFSET)
            {
                releasedObjects.add(object);
                removedObjects.add(indices[index]);
            }
            else
                object.update(playerCamera);
        }

        // removedObjects was filled in ascending order; descending order keeps the remaining
        // indices valid during removal.
        Collections.sort(removedObjects, Collections.reverseOrder());

        for (Integer index : removedObjects)
            objects.remove((int) index);
    }

    /**
     * Same recycling as the other overload, but also animates each kept object before refreshing
     * it.
     */
    private <T extends Entity & Animated> void updateObjects(ArrayList<T> objects, ArrayList<T> releasedObjects, float frameTime)
    {
        final Integer[] indices = this.indices;
        final ArrayList<Integer> removedObjects = this.removedObjects;
        final Camera playerCamera = this.playerCamera;
        final AirPlane airPlane = this.airPlane;

        removedObjects.clear();

        Vector direction = airPlane.desiredDirections[airPlane.directionID];

        float off0 = playerCamera.position.dotProduct(direction);

        for (int index = 0, size = objects.size(); index < size; index++)
        {
            T object = objects.get(index);

            final float distanceBehind = object.position.dotProduct(direction) - off0;

            if (distanceBehind < -object.radius - DISTANCE_OFFSET)
            {
                releasedObjects.add(object);
                removedObjects.add(indices[index]);
            }
            else
            {
                object.animate(frameTime);
                object.update(playerCamera);
            }
        }

        Collections.sort(removedObjects, Collections.reverseOrder());

        for (Integer index : removedObjects)
            objects.remove((int) index);
    }

    /**
     * Recycles obstacles left behind and tests the near ones against the plane.
     */
    private <T extends Entity & Obstacle> void updateObstacles(ArrayList<T> obstacles, ArrayList<T> releasedObstacles)
    {
        final Integer[] indices = this.indices;
        final ArrayList<Integer> removedObjects = this.removedObjects;
        final Camera playerCamera = this.playerCamera;
        final AirPlane airPlane = this.airPlane;

        removedObjects.clear();

        Vector direction = airPlane.desiredDirections[airPlane.directionID];

        float off0 = playerCamera.position.dotProduct(direction);

        for (int index = 0, size = obstacles.size(); index < size; index++)
        {
            T obstacle = obstacles.get(index);

            final float distanceBehind = obstacle.position.dotProduct(direction) - off0;

            if (distanceBehind < -obstacle.radius - DISTANCE_OFFSET)
            {
                releasedObstacles.add(obstacle);
                removedObjects.add(indices[index]);
            }
            else
            {
                obstacle.update(playerCamera);

                // The && test runs checkIntersection only for obstacles less than 150 ahead. One
                // 100 ahead is tested; one 400 ahead is not.
                if (distanceBehind < DISTANCE_OFFSET && obstacle.checkIntersection(airPlane))
                {
                    // A hit creates the explosion, notifies the listener and takes the plane out
                    // of airPlanes, then stops without looking at the remaining obstacles. Those
                    // released so far still leave the list below.
                    explosionEmitter.createExplosion(airPlane.intersection);

                    collisionListener.onCollision();
                    airPlanes.remove(airPlane);

                    break;
                }
            }
        }

        // The index list comes out in descending order, so each remove leaves the remaining
        // indices unchanged.
        Collections.sort(removedObjects, Collections.reverseOrder());

        for (Integer index : removedObjects)
            obstacles.remove((int) index);
    }

    /**
     * Arrow.setFrameNr is static, so this single call per frame advances the state shared by all
     * arrows.
     */
    private void updateArrowStates(float frameTime)
    {
        Arrow.setFrameNr(frameTime);
    }
}
