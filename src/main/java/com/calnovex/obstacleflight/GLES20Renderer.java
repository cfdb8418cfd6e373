/*
 * Renders the flight game through OpenGL ES 2.0 in deferred passes, and runs the game's menus,
 * score display and sound. The constructor loads the meshes and builds the buttons and labels.
 * onSurfaceCreated makes the simulation, the audio, the shader programs and the GPU buffers and
 * textures. onSurfaceChanged sets up the projections and the screen-sized render targets. Each
 * onDrawFrame advances the simulation, sorts the visible objects into per-pass lists, and then
 * draws in order: depth, normal, albedo and light targets, a composite to the screen,
 * forward-drawn luminous and transparent objects, and finally the 2D interface. The passes share
 * scratch matrices and the currentProgram/currentAsset caches, so they depend on running one after
 * another in that fixed order.
 */
package com.calnovex.obstacleflight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.calnovex.opengl.Attribute;
import com.calnovex.opengl.GLES20Buffer;
import com.calnovex.opengl.GLES20FrameBuffer;
import com.calnovex.opengl.GLES20Program;
import com.calnovex.opengl.GLES20Texture;
import com.calnovex.opengl.Uniform;
import com.calnovex.rendering.Button;
import com.calnovex.rendering.Label;
import com.calnovex.rendering.Material;
import com.calnovex.rendering.Mesh;
import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;
import com.calnovex.simulation.Light;
import com.calnovex.simulation.Particle;
import com.calnovex.util.File;
import com.calnovex.util.MediaPlayer;
import com.calnovex.util.SoundPlayer;
import com.calnovex.util.Vector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;
import static com.calnovex.obstacleflight.GLAttribute.BITANGENT;
import static com.calnovex.obstacleflight.GLAttribute.COLOR;
import static com.calnovex.obstacleflight.GLAttribute.NORMAL;
import static com.calnovex.obstacleflight.GLAttribute.POSITION_0;
import static com.calnovex.obstacleflight.GLAttribute.POSITION_1;
import static com.calnovex.obstacleflight.GLAttribute.TANGENT;
import static com.calnovex.obstacleflight.GLAttribute.TEXTURE_COORDINATE;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_0;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_1;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_2;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_3;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_4;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_5;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_6;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_7;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_8;
import static com.calnovex.obstacleflight.GLTexture.ALBEDO_9;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_0;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_1;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_10;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_2;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_3;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_4;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_5;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_6;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_7;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_8;
import static com.calnovex.obstacleflight.GLTexture.LUMINOUS_9;
import static com.calnovex.obstacleflight.GLTexture.NORMALS_0;
import static com.calnovex.obstacleflight.GLUniform.ALIVE_TIME;
import static com.calnovex.obstacleflight.GLUniform.CAMERA_POSITION;
import static com.calnovex.obstacleflight.GLUniform.INVERTED_PROJECTION_MATRIX_0;
import static com.calnovex.obstacleflight.GLUniform.INVERTED_PROJECTION_MATRIX_1;
import static com.calnovex.obstacleflight.GLUniform.LIGHT_COLOR;
import static com.calnovex.obstacleflight.GLUniform.LIGHT_POSITION;
import static com.calnovex.obstacleflight.GLUniform.LIGHT_RADIUS;
import static com.calnovex.obstacleflight.GLUniform.LIVE_TIME;
import static com.calnovex.obstacleflight.GLUniform.MODEL_VIEW_MATRIX_3X3;
import static com.calnovex.obstacleflight.GLUniform.MODEL_VIEW_PROJECTION_MATRIX;
import static com.calnovex.obstacleflight.GLUniform.TEXTURE_ALBEDO_0;
import static com.calnovex.obstacleflight.GLUniform.TEXTURE_ALBEDO_1;
import static com.calnovex.obstacleflight.GLUniform.TEXTURE_DEPTH_0;
import static com.calnovex.obstacleflight.GLUniform.TEXTURE_DEPTH_1;
import static com.calnovex.obstacleflight.GLUniform.TEXTURE_NORMAL_0;
import static com.calnovex.obstacleflight.GLUniform.VIEW_PORT;
import static com.calnovex.util.Image.Filter.NONE;
import static com.calnovex.util.Math.mat4x4To3x3;
import static com.calnovex.util.Math.multiplyM4V3;
import static java.lang.Math.PI;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.tan;

/**
 * Acts as the GLSurfaceView's renderer, as the collision callback for the simulation, and as the
 * object that draws transparent entities and particles. GLEntity and GLParticle instances are
 * built with this renderer as their argument.
 */
final class GLES20Renderer implements GLSurfaceView.Renderer, GLTransparencyRenderer, CollisionListener {

  /**
   * Created once, on the first onSurfaceCreated, and kept when the surface is re-created. The
   * button handlers change its state directly.
   */
  Simulation simulation;
  private final Activity activity;

  /**
   * The five render targets are sized to the viewport and replaced on every surface change. Two of
   * them hold depth for two distance ranges, one holds normals, one holds albedo and one collects
   * the light from all light volumes.
   */
  private GLES20FrameBuffer.COLOR_DEPTH fb_Normal;
  private GLES20FrameBuffer.DEPTH fb_DepthNear;
  private GLES20FrameBuffer.DEPTH fb_DepthFar;
  private GLES20FrameBuffer.COLOR_DEPTH fb_Albedo;
  private GLES20FrameBuffer.COLOR_DEPTH fb_Light;

  /**
   * The programs belong to the current GL context, so generatePrograms rebuilds all of them
   * whenever onSurfaceCreated runs.
   */
  private GLES20Program p_Texture;
  private GLES20Program p_Normal;
  private GLES20Program p_Color;
  private GLES20Program p_Light;
  private GLES20Program p_Particle;
  private GLES20Program p_Final;
  private GLES20Program p_Depth;
  private GLES20Program p_ModelNormal;

  /**
   * Cache used only by the two draw callbacks. The other passes call enable() without updating it,
   * so drawTransparentObjects resets it to null before any transparent object is drawn.
   */
  private GLES20Program currentProgram;

  /**
   * CPU-side mesh data read from assets in the constructor. generateAssets uploads it into GPU
   * buffers once a context exists.
   */
  private Mesh m_Quad;
  private Mesh m_AirPlane;
  private Mesh m_Lamp;
  private Mesh m_Sphere;
  private Mesh m_AirPlaneLights;
  private Mesh m_TileWall;
  private Mesh m_Cube;
  private Mesh m_Arrow;
  private Mesh m_LaserGrid;
  private Mesh m_LaserSources;
  private Mesh m_Section;
  private Mesh m_Particle;

  /**
   * One reusable list for each kind of object. generateAssets sets its asset, and
   * fillInstanceLists clears and refills it every frame.
   */
  private final GLEntityList glSections = new GLEntityList();
  private final GLEntityList glAirplanes = new GLEntityList();
  private final GLEntityList glAirplaneLights = new GLEntityList();
  private final GLEntityList glLamps = new GLEntityList();
  private final GLEntityList glTileWalls = new GLEntityList();
  private final GLEntityList glArrows = new GLEntityList();
  private final GLEntityList glLaserGrids = new GLEntityList();
  private final GLEntityList glLaserSources = new GLEntityList();
  private final GLEntityList glCubes = new GLEntityList();
  /**
   * A single wrapper for a propeller. Its object is overwritten for every visible airplane, so it
   * ends up holding the propeller of the last one.
   */
  private final GLEntity glPropeller = new GLEntity(this);

  /**
   * Per-pass lists, cleared and rebuilt in every fillInstanceLists. The same GLEntityList may be
   * placed in several of them; glCubes, for example, goes into four.
   */
  private final ArrayList<GLEntityList> texturedObjects = new ArrayList<>();
  private final ArrayList<GLEntityList> texturedAnimatedObjects = new ArrayList<>();
  private final ArrayList<GLEntityList> texturedLuminousObjects = new ArrayList<>();
  private final ArrayList<GLEntityList> coloredObjects = new ArrayList<>();
  private final ArrayList<GLEntityList> coloredLuminousObjects = new ArrayList<>();
  private final ArrayList<GLEntityList> objectsWithDepth = new ArrayList<>();
  private final ArrayList<GLEntityList> objectsWithNormals = new ArrayList<>();
  private final ArrayList<GLEntityList> objectsWithModelNormals = new ArrayList<>();
  private final ArrayList<Light> lights = new ArrayList<>();
  private final ArrayList<GLTransparent> transparentObjects = new ArrayList<>();

  /**
   * Each GLAsset holds GPU buffer ids keyed by attribute, texture ids keyed by slot, a vertex
   * count and a texture count, all filled in by generateAssets.
   */
  private final GLAsset a_Quad = new GLAsset();
  private final GLAsset a_Particle = new GLAsset();
  private final GLAsset a_Section = new GLAsset();
  private final GLAsset a_Cube = new GLAsset();
  private final GLAsset a_Arrow = new GLAsset();

  private final GLAsset a_Lamp = new GLAsset();
  private final GLAsset a_TileWall = new GLAsset();
  private final GLAsset a_Light = new GLAsset();
  private final GLAsset a_Flame = new GLAsset();
  private final GLAsset a_LaserGrid = new GLAsset();
  private final GLAsset a_LaserSources = new GLAsset();
  private final GLAsset a_AirPlane = new GLAsset();
  private final GLAsset a_AirPlaneLights = new GLAsset();

  /**
   * Among these interface assets only a_Title gets vertex buffers. The others carry just a texture
   * and are drawn over a_Title's quad, which drawInterface binds once.
   */
  private final GLAsset a_Start = new GLAsset();
  private final GLAsset a_Restart = new GLAsset();
  private final GLAsset a_SoundOff = new GLAsset();
  private final GLAsset a_SoundOn = new GLAsset();
  private final GLAsset a_Play = new GLAsset();
  private final GLAsset a_Pause = new GLAsset();
  private final GLAsset a_Title = new GLAsset();
  private final GLAsset a_NewHighScore = new GLAsset();
  private final GLAsset a_HighScore = new GLAsset();
  private final GLAsset a_YourScore = new GLAsset();
  private final GLAsset a_Propeller = new GLAsset();
  private final GLAsset a_Integer = new GLAsset();
  private final GLAsset a_DarkBackGround = new GLAsset();

  Button b_Start;
  Button b_Restart;
  Button b_SoundOff;
  Button b_SoundOn;
  Button b_Play;
  Button b_Pause;
  private Label l_Title;
  private Label l_NewHighScore;
  private Label l_HighScore;
  private Label l_YourScore;
  private Label l_DarkBackGround;

  SoundPlayer soundPlayer;
  MediaPlayer mediaPlayer;
  /**
   * Decides whether music restarts in onSurfaceCreated and on a restart tap, and which of the two
   * sound buttons the menu shows.
   */
  boolean isMuted = false;
  /**
   * Orthographic projection for the interface, with x from 0 to ratio and y from 0 to 1. It is
   * combined into the matrix of every button, label and score digit.
   */
  private final float[] mVPUIMatrix = new float[16];
  /**
   * Caches of digit labels. Their positions are fixed when each label is created, so the caches
   * are cleared whenever the number must be laid out afresh.
   */
  private ArrayList<Label> integerDigitsScore = new ArrayList<>();
  private ArrayList<Label> integerDigitsHighScore = new ArrayList<>();
  /**
   * The stored high score read by the last compareScore call. It is shown on the game-over screen
   * when no new record was set.
   */
  private int highScore;
  /**
   * Makes compareScore, and its preference write, run only once per destroyed state. A restart tap
   * sets it back to false.
   */
  private boolean newHighScoreChecked = false;
  private boolean isNewHighScore = false;

  private final SortByDistance sortByDistance = new SortByDistance();

  private int viewportWidth, viewportHeight;
  private float ratio;
  private GLAsset currentAsset;
  /**
   * Start time of the previous frame from System.nanoTime. onSurfaceChanged resets it so that time
   * spent outside drawing is not counted as one long frame.
   */
  private long lastFrameStart;
  /**
   * Objects whose distanceToView is 500 or more are left out of the per-frame pass lists.
   */
  private static final float VIEW_DISTANCE = 500.0f;
  /**
   * Ring buffer of the last five frame durations, in seconds, which getDeltaTime averages.
   */
  private final float deltaTimes[] = new float[5];
  private int deltaTimesIndex = 0;

  /**
   * Separate projections for the near and far depth targets, so each depth target covers only part
   * of the whole range.
   */
  private final float projectionMatrixNear[] = new float[16];
  private final float projectionMatrixFar[] = new float[16];
  private final float viewProjectionMatrix[] = new float[16];
  /**
   * Scratch storage that each use overwrites, so no value carries over between calls.
   */
  private final float matrix4x4[] = new float[16];
  private final float matrix3x3[] = new float[9];
  private final Vector property = new Vector();

  /**
   * The distance shown during flight. drawInterface refreshes it only once every quarter second of
   * accumulated frame time.
   */
  private int airPlaneDistance;
  private float displayDelay = 0;

/**
 * Loads the mesh data and builds the interface objects. The GL programs, buffers and textures wait
 * until onSurfaceCreated provides a context.
 */
GLES20Renderer(Activity activity) {
this.activity = activity;
try {
Context applicationContext = activity.getApplicationContext();
generateSources(applicationContext);
generateButtons(); 
generateLabels();
}
catch(IOException ex) {
// An asset read failure ends the activity without calling dispose.
Log.e("ERROR", "IOException!", ex);
activity.finish();
}
catch(Exception ex) {
// No programs or framebuffers exist yet at this point, so dispose finds every field null and skips
// it.
this.dispose();
Log.e("ERROR", "Exception!", ex);
activity.finish();
}

}

/**
 * Called by the simulation, which onSurfaceCreated registers through collisionListener. It
 * silences the music and plays the loaded explosion sound.
 */
@Override
public void onCollision() {
mediaPlayer.stop();
soundPlayer.playSound(Sound.EXPLOSION);
}

private int readHighscore() {
// Returns 0 when no score has been stored yet.
return activity.getSharedPreferences("LaserNCubes", Context.MODE_PRIVATE).getInt("HIGHSCORE", 0);
}

private void writeHighscore(int highScore) {
SharedPreferences preferences = activity.getSharedPreferences("LaserNCubes", Context.MODE_PRIVATE);
SharedPreferences.Editor editor = preferences.edit();
editor.putInt("HIGHSCORE", highScore);
// commit() writes synchronously on the calling thread, which here is the thread that calls
// drawInterface.
editor.commit();
}

/**
 * Reloads highScore and stores distance only when it is strictly greater; an equal score is not a
 * record. With a stored 120 and a distance of 150, it writes 150 and returns true, while the
 * highScore field keeps 120 for this game-over screen.
 */
private boolean compareScore(int distance) {
highScore = readHighscore();
if(distance > highScore) {
writeHighscore(distance);
return true;
}
return false;
}

/**
 * Places every button and label in interface space, calling them the same way drawInteger places
 * digits: x, y, then a size. ratio/2 is the horizontal centre because the projection spans 0 to
 * ratio. Pause, Play and both sound buttons share the spot at (0.1, 0.9); drawInterface never
 * shows two of them at once. This must run after ratio and mVPUIMatrix are set.
 */
private void setButtonsAndLabels(int w, int h) {
b_Start.setSizePosition(w, h, ratio/2, 0.3f, 0.085f);
b_Start.resetModelMatrix();
b_Start.setModelMatrixPosition();
b_Start.setModelMatrixSize();
b_Start.setModelViewProjectionMatrix(mVPUIMatrix);

b_Restart.setSizePosition(w, h, ratio/2, 0.2f, 0.08f);
b_Restart.resetModelMatrix();
b_Restart.setModelMatrixPosition();
b_Restart.setModelMatrixSize();
b_Restart.setModelViewProjectionMatrix(mVPUIMatrix);

b_Pause.setSizePosition(w, h, 0.1f, 0.9f, 0.05f);
b_Pause.resetModelMatrix();
b_Pause.setModelMatrixPosition();
b_Pause.setModelMatrixSize();
b_Pause.setModelViewProjectionMatrix(mVPUIMatrix);

b_Play.setSizePosition(w, h, 0.1f, 0.9f, 0.05f);
b_Play.resetModelMatrix();
b_Play.setModelMatrixPosition();
b_Play.setModelMatrixSize();
b_Play.setModelViewProjectionMatrix(mVPUIMatrix);

b_SoundOff.setSizePosition(w, h, 0.1f, 0.9f, 0.05f);
b_SoundOff.resetModelMatrix();
b_SoundOff.setModelMatrixPosition();
b_SoundOff.setModelMatrixSize();
b_SoundOff.setModelViewProjectionMatrix(mVPUIMatrix);

b_SoundOn.setSizePosition(w, h, 0.1f, 0.9f, 0.05f);
b_SoundOn.resetModelMatrix();
b_SoundOn.setModelMatrixPosition();
b_SoundOn.setModelMatrixSize();
b_SoundOn.setModelViewProjectionMatrix(mVPUIMatrix);

l_Title.setSizePosition(w, h, ratio/2, 0.75f, 0.5f);
l_Title.resetModelMatrix();
l_Title.setModelMatrixPosition();
l_Title.setModelMatrixSize();
l_Title.setModelViewProjectionMatrix(mVPUIMatrix);

l_NewHighScore.setSizePosition(w, h, ratio/2, 0.75f, 0.65f);
l_NewHighScore.resetModelMatrix();
l_NewHighScore.setModelMatrixPosition();
l_NewHighScore.setModelMatrixSize();
l_NewHighScore.setModelViewProjectionMatrix(mVPUIMatrix);

l_YourScore.setSizePosition(w, h, ratio/2, 0.85f, 0.6f);
l_YourScore.resetModelMatrix();
l_YourScore.setModelMatrixPosition();
l_YourScore.setModelMatrixSize();
l_YourScore.setModelViewProjectionMatrix(mVPUIMatrix);

l_HighScore.setSizePosition(w, h, ratio/2, 0.55f, 0.5f);
l_HighScore.resetModelMatrix();
l_HighScore.setModelMatrixPosition();
l_HighScore.setModelMatrixSize();
l_HighScore.setModelViewProjectionMatrix(mVPUIMatrix);

l_DarkBackGround.setSizePosition(w, h, ratio/2, 0.5f, ratio/2);
l_DarkBackGround.resetModelMatrix();
l_DarkBackGround.setModelMatrixPosition();
l_DarkBackGround.setModelMatrixSize();
l_DarkBackGround.setModelViewProjectionMatrix(mVPUIMatrix);
}

private void generateButtons() {
// Puts the game back to the menu state. It forgets the score check and the cached score digits so
// the next game lays them out again, rebuilds the environment, and resumes the music unless it is
// muted.
b_Restart = new Button(0.08f, 0.08f) {
@Override
public void onTap() {
simulation.airPlane.state = AirPlane.STOP;
newHighScoreChecked = false;
isNewHighScore = false;
integerDigitsScore.clear();
airPlaneDistance = 0;
simulation.restartEnvironment();
try {
if(isMuted == false) {
mediaPlayer.play();
}
}
catch(Exception ex) {
Log.e("ERROR", "Exception!", ex);
activity.finish();
}
}
};

// While the state is DRIVE, drawInterface matches none of its cases and draws no interface
// element.
b_Start = new Button(0.08f, 0.08f) {
@Override
public void onTap() {
simulation.airPlane.state = AirPlane.DRIVE;
}
};

// Pause and Play only flip simulation.isUpdating. drawInterface shows one or the other in the same
// place depending on that flag.
b_Pause = new Button(0.05f, 0.05f) {
@Override
public void onTap() {
simulation.isUpdating = false;
}
};

b_Play = new Button(0.05f, 0.05f) {
@Override
public void onTap() {
simulation.isUpdating = true;
}
};

// After this, drawInterface shows the SoundOn button in the same place.
b_SoundOff = new Button(0.05f, 0.05f) {
@Override
public void onTap() {
isMuted = true;
mediaPlayer.stop();
}
};

b_SoundOn = new Button(0.05f, 0.05f) {
@Override
public void onTap() {
isMuted = false;
try {
mediaPlayer.play();
}
catch(Exception ex) {
Log.e("ERROR", "Exception!", ex);
activity.finish();
}
}
};
}

private void generateLabels() {
l_Title = new Label();
l_NewHighScore = new Label();
l_YourScore = new Label();
l_HighScore = new Label();
l_DarkBackGround = new Label();
}

/**
 * Reads the meshes and their material files. The vertex arrays of the tile wall, cube and laser
 * grid meshes are also handed to those classes through their static source fields.
 */
private void generateSources(Context context) throws Exception {
m_Quad = new Mesh(context, "Quad.obj", null);
m_Particle = new Mesh(context, "Particle.obj", null);
m_TileWall = new Mesh(context, "TileWall.obj", null);
TileWall.source = m_TileWall.vertices;
m_Section = new Mesh(context, "Section.obj", null);
m_Cube = new Mesh(context, "Cube.obj", null);
Cube.source = m_Cube.vertices;
m_Arrow = new Mesh(context, "Arrow.obj", null);
m_Sphere = new Mesh(context, "Sphere.obj", null);
m_LaserSources = new Mesh(context, "LaserSources.obj", Material.loadFromAssets(context, "LaserSources_m.mtl"));
m_LaserGrid = new Mesh(context, "LaserGrid.obj", Material.loadFromAssets(context, "LaserGrid_m.mtl"));
LaserGrid.source = m_LaserGrid.vertices;
m_Cube = new Mesh(context, "Cube.obj", null);
m_Lamp = new Mesh(context, "Lamp.obj", Material.loadFromAssets(context, "Lamp_m.mtl"));
m_AirPlane = new Mesh(context, "AirPlane.obj", Material.loadFromAssets(context, "AirPlane_m.mtl"));
m_AirPlaneLights = new Mesh(context, "PlaneLights.obj", Material.loadFromAssets(context, "PlaneLights_m.mtl"));
}

/**
 * Uploads mesh data into static GL_ARRAY_BUFFER objects and loads textures, then attaches each
 * asset to its entity list. A context must be current, which is why onSurfaceCreated calls it.
 * Each count is the number of floats divided by three: a 36-float position array gives 12
 * vertices.
 */
private void generateAssets(Context context) throws Exception {
Mesh mesh = m_Quad;
GLAsset a = a_Quad;	
EnumMap<GLAttribute, Integer> buffers = a.buffers;
buffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
buffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.textureCoordinates, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);

mesh = m_TileWall;
a = a_TileWall;
EnumMap<GLAttribute, Integer> tileBuffers = a.buffers;
EnumMap<GLTexture, Integer> tileTextures = a.textures;

tileBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
tileBuffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.textureCoordinates, GL_STATIC_DRAW));
tileBuffers.put(NORMAL, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.normals, GL_STATIC_DRAW));
tileBuffers.put(TANGENT, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.getTangents(), GL_STATIC_DRAW));
tileBuffers.put(BITANGENT, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.getBiTangents(), GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);

// The tile albedo and normal textures are loaded once; the section asset below reuses the same
// ids.
int albedo = GLES20Texture.load(true, NONE, context, "Tile_a.png");
tileTextures.put(ALBEDO_0, albedo);
int normals = GLES20Texture.load(true, NONE, context, "Tile_n.png");
tileTextures.put(NORMALS_0, normals);
this.glTileWalls.asset = a;

mesh = m_Section;
a = a_Section;
EnumMap<GLAttribute, Integer> sectionBuffers = a.buffers;
EnumMap<GLTexture, Integer> sectionTextures = a.textures;

sectionBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
sectionBuffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.textureCoordinates, GL_STATIC_DRAW));
sectionBuffers.put(NORMAL, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.normals, GL_STATIC_DRAW));
sectionBuffers.put(TANGENT, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.getTangents(), GL_STATIC_DRAW));
sectionBuffers.put(BITANGENT, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.getBiTangents(), GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);

sectionTextures.put(ALBEDO_0, albedo);
sectionTextures.put(NORMALS_0, normals);
this.glSections.asset = a;

mesh = m_LaserSources;
a = a_LaserSources;
EnumMap<GLAttribute, Integer> laserSourceBuffers = a.buffers;
laserSourceBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
laserSourceBuffers.put(NORMAL, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.normals, GL_STATIC_DRAW));
laserSourceBuffers.put(COLOR, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.colors, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);
this.glLaserSources.asset = a;

mesh = m_Arrow;
a = a_Arrow;
EnumMap<GLAttribute, Integer> arrowBuffers = a.buffers;
EnumMap<GLTexture, Integer> arrowTextures = a.textures;

arrowBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
arrowBuffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.textureCoordinates, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);
// drawArrows binds one of these eleven frames, chosen by Arrow.frameNr, rather than looping over
// textureCount.
a.textureCount = 11;
arrowTextures.put(LUMINOUS_0, GLES20Texture.load(true, NONE, context, "Arrow0.png"));
arrowTextures.put(LUMINOUS_1, GLES20Texture.load(true, NONE, context, "Arrow1.png"));
arrowTextures.put(LUMINOUS_2, GLES20Texture.load(true, NONE, context, "Arrow2.png"));
arrowTextures.put(LUMINOUS_3, GLES20Texture.load(true, NONE, context, "Arrow3.png"));
arrowTextures.put(LUMINOUS_4, GLES20Texture.load(true, NONE, context, "Arrow4.png"));
arrowTextures.put(LUMINOUS_5, GLES20Texture.load(true, NONE, context, "Arrow5.png"));
arrowTextures.put(LUMINOUS_6, GLES20Texture.load(true, NONE, context, "Arrow6.png"));
arrowTextures.put(LUMINOUS_7, GLES20Texture.load(true, NONE, context, "Arrow7.png"));
arrowTextures.put(LUMINOUS_8, GLES20Texture.load(true, NONE, context, "Arrow8.png"));
arrowTextures.put(LUMINOUS_9, GLES20Texture.load(true, NONE, context, "Arrow9.png"));
arrowTextures.put(LUMINOUS_10, GLES20Texture.load(true, NONE, context, "Arrow10.png"));

this.glArrows.asset = a;

mesh = m_Sphere;
a = a_Light;
// Sphere positions only. drawLights draws this mesh once per light as its light volume.
a.buffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);

mesh = m_LaserGrid;
a = a_LaserGrid;
a.buffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
a.buffers.put(COLOR, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.colors, GL_STATIC_DRAW));
a.buffers.put(POSITION_1, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);
this.glLaserGrids.asset = a;

mesh = m_Cube;
a = a_Cube;
EnumMap<GLAttribute, Integer> cubeBuffers = a.buffers;
EnumMap<GLTexture, Integer> cubeTextures = a.textures;

cubeBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
cubeBuffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.textureCoordinates, GL_STATIC_DRAW));
cubeBuffers.put(NORMAL, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.normals, GL_STATIC_DRAW));
cubeBuffers.put(TANGENT, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.getTangents(), GL_STATIC_DRAW));
cubeBuffers.put(BITANGENT, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.getBiTangents(), GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);

cubeTextures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "Cube_a.png"));
cubeTextures.put(NORMALS_0, GLES20Texture.load(true, NONE, context, "Cube_n.png"));
cubeTextures.put(LUMINOUS_0, GLES20Texture.load(true, NONE, context, "Cube_l.png"));
a.count = getCount(mesh.vertices, 3);
this.glCubes.asset = a;

mesh = m_Lamp;
a = a_Lamp;
a.buffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
a.buffers.put(COLOR, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.colors, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);
this.glLamps.asset = a;

mesh = m_AirPlane;
a = a_AirPlane;
EnumMap<GLAttribute, Integer> airPlaneBuffers = a.buffers;
airPlaneBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
airPlaneBuffers.put(NORMAL, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.normals, GL_STATIC_DRAW));
a.buffers.put(COLOR, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.colors, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);
this.glAirplanes.asset = a;

mesh = m_AirPlaneLights;
a = a_AirPlaneLights;
a.buffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
a.buffers.put(COLOR, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.colors, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);
this.glAirplaneLights.asset = a;

mesh = m_Particle;
// The propeller and the flame both use the particle mesh; they differ only in their texture.
a = a_Propeller;
EnumMap<GLAttribute, Integer> propellerBuffers = a.buffers;
EnumMap<GLTexture, Integer> propellerTextures = a.textures;

propellerBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
propellerBuffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.textureCoordinates, GL_STATIC_DRAW));
propellerTextures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "Propeller.png"));
a.count = getCount(mesh.vertices, 3);
glPropeller.asset = a;

mesh = m_Particle;
a = a_Flame;
EnumMap<GLAttribute, Integer> flameBuffers = a.buffers;
EnumMap<GLTexture, Integer> flameTextures = a.textures;

flameBuffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.vertices, GL_STATIC_DRAW));
flameBuffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, mesh.textureCoordinates, GL_STATIC_DRAW));
a.count = getCount(mesh.vertices, 3);
flameTextures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "Flame.png"));

// Two triangles covering the square from -1 to +1 at z = 0, six vertices in all. The interface
// quad and its labels are drawn with these.
final float vertices[] = {
-1.0f, +1.0f, +0.0f,
-1.0f, -1.0f, +0.0f,
+1.0f, +1.0f, +0.0f,
-1.0f, -1.0f, +0.0f,
+1.0f, -1.0f, +0.0f,
+1.0f, +1.0f, +0.0f
};

a = a_Title;
a.buffers.put(POSITION_0, GLES20Buffer.generate(GL_ARRAY_BUFFER, vertices, GL_STATIC_DRAW));
// v runs from 0 at the top edge (y = +1) to 1 at the bottom edge, one pair per vertex above.
a.buffers.put(TEXTURE_COORDINATE, GLES20Buffer.generate(GL_ARRAY_BUFFER, new float[] {
0.0f, 0.0f,
0.0f, 1.0f,
1.0f, 0.0f,
0.0f, 1.0f,
1.0f, 1.0f,
1.0f, 0.0f }, GL_STATIC_DRAW));

// Eighteen floats give a count of 6, which matches the six vertices that drawInterfaceObject and
// drawInteger draw.
a.count = getCount(vertices, 3);
a.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "ObstacleFlight.png"));

// These interface assets get a texture only; they are drawn with a_Title's buffers.
a_DarkBackGround.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "DarkBackGround.png"));
a_Restart.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "Restart.png"));
a_Pause.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "Pause.png"));
a_Play.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "Play.png"));
a_Start.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "Play.png"));
a_SoundOff.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "SoundOff.png"));
a_SoundOn.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "SoundOn.png"));
a_NewHighScore.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "NewHighScore.png"));
a_HighScore.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "HighScore.png"));
a_YourScore.textures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "YourScore.png"));

// drawInteger looks digit n up as ALBEDO_0.next(n), so the slots are filled in digit order from 0
// to 9.
a = a_Integer;
EnumMap<GLTexture, Integer> integerTextures = a.textures;
a.textureCount = 10;
integerTextures.put(ALBEDO_0, GLES20Texture.load(true, NONE, context, "0.png"));
integerTextures.put(ALBEDO_1, GLES20Texture.load(true, NONE, context, "1.png"));
integerTextures.put(ALBEDO_2, GLES20Texture.load(true, NONE, context, "2.png"));
integerTextures.put(ALBEDO_3, GLES20Texture.load(true, NONE, context, "3.png"));
integerTextures.put(ALBEDO_4, GLES20Texture.load(true, NONE, context, "4.png"));
integerTextures.put(ALBEDO_5, GLES20Texture.load(true, NONE, context, "5.png"));
integerTextures.put(ALBEDO_6, GLES20Texture.load(true, NONE, context, "6.png"));
integerTextures.put(ALBEDO_7, GLES20Texture.load(true, NONE, context, "7.png"));
integerTextures.put(ALBEDO_8, GLES20Texture.load(true, NONE, context, "8.png"));
integerTextures.put(ALBEDO_9, GLES20Texture.load(true, NONE, context, "9.png"));
}

private void generateFramebuffers(int w, int h) {
// The render targets made for an earlier size in this context are deleted first.
disposeFramebuffers();
// All five targets match the viewport size, and the light shader receives 1/width and 1/height to
// go with them.
fb_DepthNear = new GLES20FrameBuffer.DEPTH(w, h);
fb_DepthFar = new GLES20FrameBuffer.DEPTH(w, h);
fb_Albedo = new GLES20FrameBuffer.COLOR_DEPTH(w, h);
fb_Normal = new GLES20FrameBuffer.COLOR_DEPTH(w, h);
fb_Light = new GLES20FrameBuffer.COLOR_DEPTH(w, h);
}

/**
 * Compiles each program from shader text in the assets. A sampler uniform keeps its value inside
 * its program, so units that never change are set once here. enable() comes first because
 * glUniform writes to the program in use. p_Light's samplers are set in onSurfaceChanged instead.
 */
private void generatePrograms(Context context) throws Exception {
p_Depth = new GLES20Program(
File.readTextFileFromAssets(context, "DepthVS.txt"),
File.readTextFileFromAssets(context, "DepthFS.txt"),
new Attribute[] {POSITION_0},
new Uniform[] {MODEL_VIEW_PROJECTION_MATRIX});

p_Normal = new GLES20Program(
File.readTextFileFromAssets(context, "NormalVS.txt"),
File.readTextFileFromAssets(context, "NormalFS.txt"),
new Attribute[] {
POSITION_0,
TEXTURE_COORDINATE,
NORMAL,
TANGENT,
BITANGENT },
new Uniform[] {
TEXTURE_NORMAL_0,
MODEL_VIEW_PROJECTION_MATRIX,
MODEL_VIEW_MATRIX_3X3 });
p_Normal.enable();
// The normal map is read from unit 0, where drawObjectsWithNormals binds NORMALS_0.
glUniform1i(p_Normal.uniforms.get(TEXTURE_NORMAL_0), 0);

p_ModelNormal = new GLES20Program(
File.readTextFileFromAssets(context, "ModelNormalVS.txt"),
File.readTextFileFromAssets(context, "ModelNormalFS.txt"),
new Attribute[] {
POSITION_0,
NORMAL },
new Uniform[] {
MODEL_VIEW_PROJECTION_MATRIX,
MODEL_VIEW_MATRIX_3X3 });

p_Color = new GLES20Program(
File.readTextFileFromAssets(context, "ColorVS.txt"),
File.readTextFileFromAssets(context, "ColorFS.txt"),
new Attribute[] {
POSITION_0,
COLOR },
new Uniform[] {
MODEL_VIEW_PROJECTION_MATRIX });

p_Texture = new GLES20Program(
File.readTextFileFromAssets(context, "TextureVS.txt"),
File.readTextFileFromAssets(context, "TextureFS.txt"),
new Attribute[] {
POSITION_0,
TEXTURE_COORDINATE },
new Uniform[] {
TEXTURE_ALBEDO_0,
MODEL_VIEW_PROJECTION_MATRIX });
p_Texture.enable();
glUniform1i(p_Texture.uniforms.get(TEXTURE_ALBEDO_0), 0);

p_Light = new GLES20Program(
File.readTextFileFromAssets(context, "LightVS.txt"),
File.readTextFileFromAssets(context, "LightFS.txt"),
new Attribute[] {POSITION_0},
new Uniform[] {
TEXTURE_DEPTH_0,
TEXTURE_DEPTH_1,
TEXTURE_NORMAL_0,
VIEW_PORT,
INVERTED_PROJECTION_MATRIX_0,
INVERTED_PROJECTION_MATRIX_1,
CAMERA_POSITION,
MODEL_VIEW_PROJECTION_MATRIX,
LIGHT_POSITION,
LIGHT_COLOR,
LIGHT_RADIUS });

p_Final = new GLES20Program(
File.readTextFileFromAssets(context, "QuadVS.txt"),
File.readTextFileFromAssets(context, "FinalFS.txt"),
new Attribute[] {
POSITION_0,
TEXTURE_COORDINATE },
new Uniform[] {
TEXTURE_ALBEDO_0,
TEXTURE_ALBEDO_1 });
// Unit 0 receives the albedo target and unit 1 the light target, matching the binds in
// drawFinalScene.
p_Final.enable();
HashMap<Uniform, Integer> uniforms = p_Final.uniforms;
glUniform1i(uniforms.get(TEXTURE_ALBEDO_0), 0);
glUniform1i(uniforms.get(TEXTURE_ALBEDO_1), 1);

// Uses the same vertex shader as p_Texture with its own fragment shader, and adds the two particle
// time uniforms that draw(GLParticle) sets for each particle.
p_Particle = new GLES20Program(
File.readTextFileFromAssets(context, "TextureVS.txt"),
File.readTextFileFromAssets(context, "ParticleFS.txt"),
new Attribute[] {
POSITION_0,
TEXTURE_COORDINATE },
new Uniform[] {
TEXTURE_ALBEDO_0,
MODEL_VIEW_PROJECTION_MATRIX,
LIVE_TIME,
ALIVE_TIME });
p_Particle.enable();
glUniform1i(p_Particle.uniforms.get(TEXTURE_ALBEDO_0), 0);
}

/**
 * Reads the GL error flag and, on any error, logs it and throws with op named in the message.
 */
private void checkGlError(String op) {
int error = GLES20.glGetError();
if(error != GL_NO_ERROR) {
Log.e("ERROR", op + ": glError " + error);
throw new RuntimeException(op + ": glError " + error);
}
}

/**
 * Runs for every new GL context. The null checks create the simulation and audio only once, so
 * game state survives losing the surface. Programs and assets are rebuilt every time because GL
 * objects belong to the context.
 */
@Override
public void onSurfaceCreated(GL10 gl, EGLConfig config) {

// Installed on the rendering thread, so an exception escaping any renderer callback logs and
// finishes the activity.
Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
@Override
public void uncaughtException(Thread th, Throwable ex) {
Log.e("ERROR", "UnCaughtException!", ex);
System.out.println(th.getName() + " throws exception: " + ex);
activity.finish();
}
});

Context ctx = activity.getApplicationContext();
// A new context holds none of the old render targets, so they are forgotten, not deleted.
fb_DepthNear = fb_DepthFar = null;
fb_Albedo = fb_Normal = fb_Light = null;
try {
if(simulation == null) {
simulation = new Simulation(this);
}
// The listener is registered inside the same one-time block as the sound player. onCollision
// therefore never runs before soundPlayer exists.
if(soundPlayer == null) {
simulation.collisionListener = this;
soundPlayer = new SoundPlayer(activity, 5);
soundPlayer.loadSound(ctx, Sound.EXPLOSION, "Explosion.mp3");
}
if(mediaPlayer == null) {
mediaPlayer = new MediaPlayer();
mediaPlayer.load(activity, "BackGround.mp3", true);
}
// Music restarts on every new surface unless the player muted it.
if(!isMuted) {
mediaPlayer.play();
}

// Both calls must finish here, because onSurfaceChanged, which follows, enables p_Light and every
// frame uses the assets.
generatePrograms(ctx);
generateAssets(ctx);
}
catch(IOException ex) {
Log.e("ERROR", "IOException!", ex);
activity.finish();
}
catch(Exception ex) {
// Releases whatever programs were made before the failure; the framebuffers were already set to
// null above.
this.dispose();
Log.e("ERROR", "Exception!", ex);
activity.finish();
}
}

/**
 * Releases the programs and framebuffers made so far; on an error path some are still null.
 */
private void dispose() {
for(GLES20Program program : new GLES20Program[] {p_Texture, p_Normal, p_Color, p_Light, p_Particle, p_Final, p_Depth, p_ModelNormal}) {
if(program != null) {
program.dispose();
}
}
disposeFramebuffers();
}

/**
 * Leaves the fields pointing at the deleted objects; generateFramebuffers reassigns them straight
 * away.
 */
private void disposeFramebuffers() {
for(GLES20FrameBuffer frameBuffer : new GLES20FrameBuffer[] {fb_Normal, fb_DepthNear, fb_DepthFar, fb_Albedo, fb_Light}) {
if(frameBuffer != null) {
frameBuffer.dispose();
}
}
}

@Override
public void onSurfaceChanged(GL10 unused, int width, int height) {
// For a 1920 by 1080 surface, ratio is about 1.778.
ratio = (float) width / height;
viewportWidth = width;
viewportHeight = height;
glViewport(0, 0, viewportWidth, viewportHeight);
glEnable(GL_CULL_FACE);
glCullFace(GL_BACK);
// LEQUAL lets a surface be drawn again at the same depth. The forward pass needs this when it
// redraws, for example, cubes whose depth the pass before it has just written.
glDepthFunc(GL_LEQUAL);

// Maps x from 0 to ratio and y from 0 to 1, with 0 at the bottom. In the 1920 by 1080 example, the
// horizontal centre ratio/2 is 0.889.
Matrix.orthoM(mVPUIMatrix, 0, 0.0f, ratio, 0.0f, 1.0f, 1.0f, -1.0f);
setButtonsAndLabels(width, height);

Camera camera = simulation.playerCamera;
// The camera's own projection spans 1 to 5000 at 45 degrees. It is used for the entity matrices
// and for the forward depth pass.
camera.setProjectionMatrix(1.0f, 5000.f, 45.0f, ratio);

// the scene is split into a near (1..51) and a far (50..5000) depth range
float near[] = this.projectionMatrixNear;
float far[] = this.projectionMatrixFar;
float ratio = this.ratio;
final float nearPlane = 1.0f;
final float farNearPlane = 50.0f;
// farPlane becomes 51, so the near range overlaps the far range, which starts at 50, by one unit.
float farPlane = nearPlane + farNearPlane;
final float farPlane2 = 5000.0f;
// Half of the 45-degree vertical field of view, in radians (22.5 degrees).
final double halfAngle = PI * 45.0 / 360.0;
float scope;
scope = (float) (nearPlane * tan(halfAngle));
Matrix.frustumM(near, 0, -scope * ratio, scope * ratio, -scope, scope, nearPlane, farPlane);
scope = (float) (farNearPlane * tan(halfAngle));
Matrix.frustumM(far, 0, -scope * ratio, scope * ratio, -scope, scope, farNearPlane, farPlane2);

float m[] = matrix4x4;
GLES20Program p_Light = this.p_Light;
p_Light.enable();
HashMap<Uniform, Integer> u = p_Light.uniforms;
// Units 0, 1 and 2 match the binds in drawLights: near depth, far depth and normals.
glUniform1i(u.get(TEXTURE_DEPTH_0), 0);
glUniform1i(u.get(TEXTURE_DEPTH_1), 1);
glUniform1i(u.get(TEXTURE_NORMAL_0), 2);
// Passes the reciprocal of each size; 1920 pixels gives about 0.00052.
glUniform2f(u.get(VIEW_PORT), 1.0f / width, 1.0f / height);
// The inverses of both projections go to the light shader, one for each depth target. m is scratch
// and is overwritten between the two uploads.
Matrix.invertM(m, 0, near, 0);
glUniformMatrix4fv(u.get(INVERTED_PROJECTION_MATRIX_0), 1, false, m, 0);
Matrix.invertM(m, 0, far, 0);
glUniformMatrix4fv(u.get(INVERTED_PROJECTION_MATRIX_1), 1, false, m, 0);
// The render targets follow the surface size, so they are replaced on every surface change.
generateFramebuffers(width, height);
// Starting from 0.016 s keeps the first averages from being pulled down by zeros. One real 0.016 s
// frame averaged with four zeros would give only 0.0032 s.
initDeltaTimes();
lastFrameStart = System.nanoTime();
}

@Override
public void onDrawFrame(GL10 unused) {
// Averages the last five frame times, then caps the step at 0.1 s so a stall does not move the
// simulation a long way at once. An average of 0.3 s becomes 0.1 s.
float dT = getDeltaTime();
dT = min(dT, 0.1f);
simulation.update(dT);
// The lists are built from the state that update() has just produced, so visibility tests use this
// frame's distances.
fillInstanceLists();

float mVPMatrix[] = viewProjectionMatrix;
float viewMatrix[] = simulation.playerCamera.viewMatrix;

glDisable(GL_BLEND);
glEnable(GL_DEPTH_TEST);

// drawObjectsWithDepth neither enables p_Depth nor chooses a projection. The caller enables the
// program and puts the view-projection into viewProjectionMatrix before each of the two depth
// targets.
p_Depth.enable();
fb_DepthNear.bind();
Matrix.multiplyMM(mVPMatrix, 0, projectionMatrixNear, 0, viewMatrix, 0);
drawObjectsWithDepth();

fb_DepthFar.bind();
Matrix.multiplyMM(mVPMatrix, 0, projectionMatrixFar, 0, viewMatrix, 0);
drawObjectsWithDepth();

// Both normal passes write into the same target: textured normal maps first, then plain vertex
// normals.
fb_Normal.bind();
drawObjectsWithNormals();

drawObjectsWithModelNormals();

// The albedo target gets the textured objects and then the flat-coloured ones. Both draw with each
// entity's own camera matrix.
fb_Albedo.bind();
drawTexturedObjects();

drawColoredObjects();

// Light volumes are summed with additive blending and no depth test. Culling front faces draws the
// back of each sphere, so a volume that encloses the camera still produces fragments.
glDisable(GL_DEPTH_TEST);
glEnable(GL_BLEND);
glBlendFunc(GL_ONE, GL_ONE);
glCullFace(GL_FRONT);

fb_Light.bind();
drawLights();

// Returns to the default framebuffer, clears it and restores the back-face culling that the other
// passes expect.
glBindFramebuffer(GL_FRAMEBUFFER, 0);
glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
glCullFace(GL_BACK);

// Blending is off so the full-screen composite replaces the cleared screen rather than adding to
// it.
glDisable(GL_BLEND);
drawFinalScene();

glEnable(GL_DEPTH_TEST);
glEnable(GL_BLEND);
glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

// Fills the default depth buffer with the scene's geometry using the camera's own projection, so
// the forward-drawn objects that follow are hidden behind it.
p_Depth.enable();
Matrix.multiplyMM(mVPMatrix, 0, simulation.playerCamera.projectionMatrix, 0, viewMatrix, 0);
drawObjectsWithDepth();

drawTexturedLuminousObjects();

drawColoredLuminousObjects();

drawArrows();

// Transparent objects come after every opaque forward draw so they blend over them.
drawTransparentObjects();

// The interface is drawn last, without depth testing, so it always lies on top.
glDisable(GL_DEPTH_TEST);
drawInterface(dT);
}

private int getCount(float vertexData[], int componentCount) {
// A 3-component array of 18 floats gives 6 vertices; any leftover floats are dropped by integer
// division.
return vertexData.length / componentCount;
}

/**
 * Returns the mean of the last five frame times. Four frames of 0.016 s and one of 0.1 s give
 * 0.0328 s.
 */
private float getDeltaTime() {
final long currentTime = System.nanoTime();
float deltaTime = (currentTime - lastFrameStart) * 0.000000001f;
lastFrameStart = currentTime;
final float deltaTimes[] = this.deltaTimes;
// The index wraps before writing, so after five frames the oldest entry is overwritten.
if(deltaTimesIndex >= deltaTimes.length) {
deltaTimesIndex = 0;
}
deltaTimes[deltaTimesIndex++] = deltaTime;
deltaTime = 0.0f;
for(int i = 0; i < deltaTimes.length; ++i) {
deltaTime += deltaTimes[i];
}
return deltaTime / deltaTimes.length;
}

/**
 * 0.016 s corresponds to about 60 frames per second.
 */
private void initDeltaTimes() {
for(int i = 0; i < deltaTimes.length; ++i) {
deltaTimes[i] = 0.016f;
}
}

/**
 * Clears every pass list, then for each kind of object refills its reusable GLEntityList with the
 * instances closer than VIEW_DISTANCE. It adds that list to its passes only when it is not empty.
 * A kind whose simulation list is empty is not cleared, but its stale list stays out of every pass
 * because the pass lists were emptied first.
 */
private void fillInstanceLists() {
Simulation simulation = this.simulation;
ArrayList<GLTransparent> transparentObjects = this.transparentObjects;
ArrayList<GLEntityList> texturedObjects = this.texturedObjects;
ArrayList<GLEntityList> texturedAnimatedObjects = this.texturedAnimatedObjects;
ArrayList<GLEntityList> texturedLuminousObjects = this.texturedLuminousObjects;
ArrayList<GLEntityList> coloredObjects = this.coloredObjects;
ArrayList<GLEntityList> coloredLuminousObjects = this.coloredLuminousObjects;
ArrayList<GLEntityList> objectsWithDepth = this.objectsWithDepth;
ArrayList<GLEntityList> objectsWithNormals = this.objectsWithNormals;
ArrayList<GLEntityList> objectsWithModelNormals = this.objectsWithModelNormals;
ArrayList<Light> lights = this.lights;

transparentObjects.clear();
texturedObjects.clear();
texturedLuminousObjects.clear();
coloredObjects.clear();
coloredLuminousObjects.clear();
objectsWithDepth.clear();
objectsWithNormals.clear();
objectsWithModelNormals.clear();
texturedAnimatedObjects.clear();
lights.clear();

ArrayList<Section> sections = simulation.sections;
final int sectionNumber = sections.size();

if(sectionNumber != 0) {
GLEntityList glSections = this.glSections;
glSections.clear();
for(int s = 0; s < sectionNumber; ++s) {
Section section = sections.get(s);
if(section.distanceToView < VIEW_DISTANCE) {
glSections.add(section);
}
}

if(glSections.size() != 0) {
texturedObjects.add(glSections);
objectsWithDepth.add(glSections);
objectsWithNormals.add(glSections);
}
}

ArrayList<AirPlane> airPlanes = simulation.airPlanes;
final int airPlaneNumber = airPlanes.size();

if(airPlaneNumber != 0) {
GLEntityList glAirplanes = this.glAirplanes;
glAirplanes.clear();
GLEntityList glAirplaneLights = this.glAirplaneLights;
glAirplaneLights.clear();
for(int a = 0; a < airPlaneNumber; ++a) {
AirPlane airPlane = airPlanes.get(a);
if(airPlane.distanceToView < VIEW_DISTANCE) {
glAirplanes.add(airPlane);
glPropeller.object = airPlane.propeller;
// Each visible airplane contributes two lights: left and right.
lights.add(airPlane.leftLight);
lights.add(airPlane.rightLight);
glAirplaneLights.add(airPlane);
}
}

if(glAirplanes.size() != 0) {
coloredObjects.add(glAirplanes);
objectsWithDepth.add(glAirplanes);
objectsWithModelNormals.add(glAirplanes);
// The shared propeller wrapper goes into the transparent list once, whatever the number of visible
// airplanes.
transparentObjects.add(glPropeller);
coloredLuminousObjects.add(glAirplaneLights);
}
}

ArrayList<Flame> particles = simulation.explosionEmitter.particles;
final int flameNumber = particles.size();

if(flameNumber != 0) {
for(int f = 0; f < flameNumber; ++f) {
Flame flame = particles.get(f);
// Flames get a new GLParticle wrapper every frame and no distance test, unlike the reusable entity
// lists.
GLParticle glFlame = new GLParticle(this, a_Flame);
glFlame.object = flame;
transparentObjects.add(glFlame);
}
}

ArrayList<Lamp> lamps = simulation.lamps;
final int lampNumber = lamps.size();
if(lampNumber != 0) {
GLEntityList glLamps = this.glLamps;
glLamps.clear();
for(int l = 0; l < lampNumber; ++l) {
Lamp lamp = lamps.get(l);
if(lamp.distanceToView < VIEW_DISTANCE) {
// Only lamps within range add their light.
glLamps.add(lamp);
lights.add(lamp.light);
}
}

if(glLamps.size() != 0) {
coloredLuminousObjects.add(glLamps);
}
}

ArrayList<TileWall> tileWalls = simulation.tileWalls;
final int tileWallNumber = tileWalls.size();
if(tileWallNumber != 0) {
GLEntityList glTileWalls = this.glTileWalls;
glTileWalls.clear();

for(int t = 0; t < tileWallNumber; ++t) {
TileWall tileWall = tileWalls.get(t);
if(tileWall.distanceToView < VIEW_DISTANCE) {
glTileWalls.add(tileWall);
}
}
if(glTileWalls.size() != 0) {
texturedObjects.add(glTileWalls);
objectsWithDepth.add(glTileWalls);
objectsWithNormals.add(glTileWalls);
}
}

ArrayList<ArrowWall> arrowWalls = simulation.arrowWalls;
final int arrowWallNumber = arrowWalls.size();
if(arrowWallNumber != 0) {
GLEntityList glArrows = this.glArrows;
glArrows.clear();

for(int s = 0; s < arrowWallNumber; ++s) {
ArrowWall arrowWall = arrowWalls.get(s);
if(arrowWall.distanceToView < VIEW_DISTANCE) {
ArrayList<Arrow> arrows = arrowWall.arrows;
final int arrowNumber = arrows.size();
for(int a = 0; a < arrowNumber; ++a) {
glArrows.add(arrows.get(a));
}
}
// The wall's light is added whether or not the wall is within VIEW_DISTANCE.
lights.add(arrowWall.light);
}
if(glArrows.size() != 0) {
texturedAnimatedObjects.add(glArrows);
}
}

ArrayList<LaserGrid> laserGrids = simulation.laserGrids;
final int laserGridNumber = laserGrids.size();

if(laserGridNumber != 0) {
GLEntityList glLaserGrids = this.glLaserGrids;
GLEntityList glLaserSources = this.glLaserSources;
glLaserGrids.clear();
glLaserSources.clear();

for(int l = 0; l < laserGridNumber; ++l) {
LaserGrid laserGrid = laserGrids.get(l);
if(laserGrid.distanceToView < VIEW_DISTANCE) {
glLaserGrids.add(laserGrid);
glLaserSources.add(laserGrid.laserSource);
lights.add(laserGrid.light);
}
}
if(glLaserGrids.size() != 0) {
// Laser sources are lit geometry: colour, depth and model normals. The grids themselves are drawn
// only in the forward pass as coloured luminous objects, and they are not added to any depth list.
coloredObjects.add(glLaserSources);
objectsWithDepth.add(glLaserSources);
objectsWithModelNormals.add(glLaserSources);
coloredLuminousObjects.add(glLaserGrids);
}
}

ArrayList<CubeWall> cubeWalls = simulation.cubeWalls;
final int cubeWallNumber = cubeWalls.size();
if(cubeWallNumber != 0) {
GLEntityList glCubes = this.glCubes;
glCubes.clear();
for(int c = 0; c < cubeWallNumber; ++c) {
CubeWall cubeWall = cubeWalls.get(c);
if(cubeWall.distanceToView < VIEW_DISTANCE) {
ArrayList<Cube> cubes = cubeWall.cubes;
final int cubeNumber = cubes.size();
for(int w = 0; w < cubeNumber; ++w) {
glCubes.add(cubes.get(w));
}
// A cube wall contributes one light in total, not one per cube.
lights.add(cubeWall.light);
}
}
if(glCubes.size() != 0) {
texturedObjects.add(glCubes);
objectsWithDepth.add(glCubes);
objectsWithNormals.add(glCubes);
// Cubes go through depth, normals and albedo, and are drawn a second time in the forward pass with
// their luminous texture.
texturedLuminousObjects.add(glCubes);
}
}
}

/**
 * Composites the albedo and light targets onto the screen with one quad. It draws the first six
 * vertices of a_Quad, which calls for a two-triangle mesh.
 */
private void drawFinalScene() {
final GLES20Program p_Final = this.p_Final;
p_Final.enable();
glActiveTexture(GL_TEXTURE0);
glBindTexture(GL_TEXTURE_2D, fb_Albedo.getTexture());
glActiveTexture(GL_TEXTURE1);
glBindTexture(GL_TEXTURE_2D, fb_Light.getTexture());

GLAsset a = a_Quad;
EnumMap<GLAttribute, Integer> b = a.buffers;
HashMap<Attribute, Integer> attributes = p_Final.attributes;

glBindBuffer(GL_ARRAY_BUFFER, b.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, b.get(TEXTURE_COORDINATE));
int tL = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tL);
glVertexAttribPointer(tL, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

glDrawArrays(GL_TRIANGLES, 0, 6);
}

/**
 * Binds the a_Title quad once; every interface element and digit then only swaps its texture and
 * matrix. The menu state shows the sound toggle, Start and the title. Flight shows the distance
 * and Pause or Play. The destroyed state shows the score screen once the explosion particles are
 * gone.
 */
private void drawInterface(float dT) {
final Simulation simulation = this.simulation;
final GLES20Program p_Texture = this.p_Texture;
p_Texture.enable();

GLAsset gLT = a_Title;
EnumMap<GLAttribute, Integer> b = gLT.buffers;
HashMap<Attribute, Integer> attributes = p_Texture.attributes;

glBindBuffer(GL_ARRAY_BUFFER, b.get(POSITION_0));
int pT = attributes.get(POSITION_0);
glEnableVertexAttribArray(pT);
glVertexAttribPointer(pT, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, b.get(TEXTURE_COORDINATE));
int tT = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tT);
glVertexAttribPointer(tT, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

final int mVPMLoc = p_Texture.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);

if(simulation.airPlane.state == AirPlane.STOP) {
if(isMuted == false) {
drawInterfaceObject(a_SoundOff, b_SoundOff, mVPMLoc);
} else {
drawInterfaceObject(a_SoundOn, b_SoundOn, mVPMLoc);
}
drawInterfaceObject(a_Start, b_Start, mVPMLoc);
drawInterfaceObject(gLT, l_Title, mVPMLoc);
} else if(simulation.airPlane.state == AirPlane.FLIGHT) {
displayDelay += dT;
if(displayDelay > 0.25f) {
airPlaneDistance = (int) simulation.airPlane.distance;
displayDelay = 0;
}
// Not centred: the digits extend leftwards from the right edge (x = ratio) near the top.
drawInteger(airPlaneDistance, integerDigitsScore, ratio, 0.9f, mVPMLoc, false);
if(simulation.isUpdating == true) {
drawInterfaceObject(a_Pause, b_Pause, mVPMLoc);
} else {
drawInterfaceObject(a_Play, b_Play, mVPMLoc);
}
} else if(simulation.airPlane.state == AirPlane.DESTROYED) {
// The score screen appears only once the explosion emitter has no particles left.
if(simulation.explosionEmitter.particles.size() == 0) {
drawInterfaceObject(a_DarkBackGround, l_DarkBackGround, mVPMLoc);
drawInterfaceObject(a_Restart, b_Restart, mVPMLoc);
// Checking once keeps the preference write from repeating. Both digit caches are cleared because
// the in-flight labels were laid out right-aligned and smaller, while the score screen centres its
// digits.
if(newHighScoreChecked == false) {
isNewHighScore = compareScore((int) simulation.airPlane.distance);
newHighScoreChecked = true;
integerDigitsScore.clear();
integerDigitsHighScore.clear();
}
// A new record shows the distance in the high-score cache at y = 0.5. Otherwise the score is shown
// at 0.7 and the stored high score at 0.42, each in its own cache.
if(isNewHighScore == true) {
drawInterfaceObject(a_NewHighScore, l_NewHighScore, mVPMLoc);
drawInteger((int) simulation.airPlane.distance, integerDigitsHighScore, 0.5f * ratio, 0.5f, mVPMLoc, true);
} else {
drawInterfaceObject(a_YourScore, l_YourScore, mVPMLoc);
drawInteger((int) simulation.airPlane.distance, integerDigitsScore, 0.5f * ratio, 0.7f, mVPMLoc, true);
drawInterfaceObject(a_HighScore, l_HighScore, mVPMLoc);
drawInteger(highScore, integerDigitsHighScore, 0.5f * ratio, 0.42f, mVPMLoc , true);
}
}
}
}

/**
 * Draws whatever quad buffers are currently bound, using p_Texture's matrix location. The caller
 * must have enabled p_Texture and bound a_Title's quad.
 */
private void drawInterfaceObject(GLAsset a, Label l, int mVPMLoc) {
EnumMap<GLTexture, Integer> t = a.textures;
glActiveTexture(GL_TEXTURE0);
glBindTexture(GL_TEXTURE_2D, t.get(ALBEDO_0));
glUniformMatrix4fv(mVPMLoc, 1, false, l.modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, 6);
}

/**
 * Draws number right to left with one Label per digit, cached in integerDigitsContainer. The
 * container only grows. When a shorter number follows a longer one, the extra high positions show
 * 0 until a caller clears the container. When centered is set, the digits are spread around pX.
 * Otherwise they extend leftwards from pX.
 */
private void drawInteger(int number, ArrayList<Label> integerDigitsContainer, float pX, float pY, int mVPMLoc, boolean centered) {
// count the decimal digits of number
int nD = 0;
int n = 0;
// For 345: 345 - 10 and 345 - 100 are not negative, but 345 - 1000 is, so nD ends at 3. For 0, the
// first test already gives -10, so nD is 1.
while(n >= 0) {
nD++;
n = number - (int) pow(10, nD);
}

// Only a positive difference creates labels, so the cache never shrinks. Non-centred, label s goes
// at pX - 0.09 × (s + nD - dSS). With an empty cache, nD = 3 and pX = 1.778, the labels sit at
// 1.688, 1.598 and 1.508. Index 0 is therefore the rightmost.
int dSS = nD - integerDigitsContainer.size();
for(int s = 1; s <= dSS; ++s) {
Label v = new Label();
if(centered) {
v.setSizePosition(viewportWidth, viewportHeight, (pX + (nD / 2.0f) * 0.12f - ((0.11f * s) + 0.11f * (nD - dSS))), pY, 0.05f);
} else {
v.setSizePosition(viewportWidth, viewportHeight, (pX - ((0.09f * s) + 0.09f * (nD - dSS))), pY, 0.04f);
}
v.resetModelMatrix();
v.setModelMatrixPosition();
v.setModelMatrixSize();
v.setModelViewProjectionMatrix(mVPUIMatrix);
integerDigitsContainer.add(v);
}
n = number;
EnumMap<GLTexture, Integer> t = a_Integer.textures;
// Splits the number from the highest label down. For 345 with three labels, d = 2 gives 3 and
// leaves 45, d = 1 gives 4 and leaves 5, and d = 0 gives 5. The units land on index 0, the
// rightmost label.
for(int d = integerDigitsContainer.size() - 1; d >= 0; --d) {
int dG = 0;
if(d != 0) {
dG = (int) Math.pow(10, d);
}
else {
dG = 1;
}
n = number / dG;
number = (number - n * dG);
Label l = integerDigitsContainer.get(d);
glActiveTexture(GL_TEXTURE0);
// The quotient picks the digit texture; every key from ALBEDO_0 to ALBEDO_9 is filled by
// generateAssets.
glBindTexture(GL_TEXTURE_2D, t.get(ALBEDO_0.next(n)));
glUniformMatrix4fv(mVPMLoc, 1, false, l.modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, 6);
n = number;
}
}

/**
 * Draws the sphere mesh once per light into the light target, with additive blending set by
 * onDrawFrame. The depth targets go to units 0 and 1 and the normal target to unit 2, matching the
 * samplers set in onSurfaceChanged. The vertex setup is done once because every light shares
 * a_Light.
 */
private void drawLights() {
ArrayList<Light> lights = this.lights;
final int nL = lights.size();
if(nL != 0) {
Camera c = simulation.playerCamera;
Vector p = property;
GLAsset gL = a_Light;
int count = gL.count;

GLES20Program p_Light = this.p_Light;
p_Light.enable();
HashMap<Uniform, Integer> uniforms = p_Light.uniforms;
int mVPMLoc = uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
int lPLoc = uniforms.get(LIGHT_POSITION);
int lCLoc = uniforms.get(LIGHT_COLOR);
int lRLoc = uniforms.get(LIGHT_RADIUS);

float vM[] = c.viewMatrix;
glActiveTexture(GL_TEXTURE0);
glBindTexture(GL_TEXTURE_2D, fb_DepthNear.getTexture());
glActiveTexture(GL_TEXTURE1);
glBindTexture(GL_TEXTURE_2D, fb_DepthFar.getTexture());
glActiveTexture(GL_TEXTURE2);
glBindTexture(GL_TEXTURE_2D, fb_Normal.getTexture());

glBindBuffer(GL_ARRAY_BUFFER, gL.buffers.get(POSITION_0));
int pL = p_Light.attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);

glBindBuffer(GL_ARRAY_BUFFER, 0);
// Passes the camera position through the view matrix; the light positions below go through the
// same view matrix.
multiplyM4V3(p, c.viewMatrix, c.position);
glUniform3f(uniforms.get(CAMERA_POSITION), p.x, p.y, p.z);

for(int i = 0; i < nL; ++i) {
Light l = lights.get(i);
Vector v = l.color;
glUniformMatrix4fv(mVPMLoc, 1, false, l.modelViewProjectionMatrix, 0);
multiplyM4V3(p, vM, l.position);
glUniform3f(lPLoc, p.x, p.y, p.z);
glUniform3f(lCLoc, v.x, v.y, v.z);
// Passes the reciprocal of the radius: a radius of 20 gives 0.05.
glUniform1f(lRLoc, 1.0f / l.radius);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * For each list, binds the asset's albedo textures to units 0 up to textureCount - 1 and sets the
 * position and texture-coordinate attributes once. It then issues one draw per entity with that
 * entity's modelViewProjectionMatrix.
 */
private void drawTexturedObjects() {
final ArrayList<GLEntityList> texturedObjects = this.texturedObjects;
final int nL = texturedObjects.size();
if(nL == 0) {
return;
}
final GLES20Program p_Texture =  this.p_Texture;
p_Texture.enable();
final int mVPMLoc = p_Texture.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final HashMap<Attribute, Integer> attributes = p_Texture.attributes;

for(int l = 0; l < nL; ++l) {
GLEntityList entities = texturedObjects.get(l);
final int entitiesNumber = entities.size();
GLAsset asset = entities.asset;
EnumMap<GLAttribute, Integer> buffers = asset.buffers;
EnumMap<GLTexture, Integer> textures = asset.textures;
final int count = asset.count;
int textureCount = asset.textureCount;

for(int t = 0; t < textureCount; ++t) {
glActiveTexture(GL_TEXTURE0 + t);
glBindTexture(GL_TEXTURE_2D, textures.get(ALBEDO_0.next(t)));
}
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(TEXTURE_COORDINATE));
int tL = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tL);
glVertexAttribPointer(tL, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
glUniformMatrix4fv(mVPMLoc, 1, false, entities.get(e).modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * Binds a single animation frame, the LUMINOUS slot offset by the shared Arrow.frameNr. Every
 * arrow drawn in a frame therefore shows the same frame; slots 0 to 10 were loaded.
 */
private void drawArrows() {
final ArrayList<GLEntityList> texturedAnimatedObjects = this.texturedAnimatedObjects;
final int nL = texturedAnimatedObjects.size();
if(nL == 0) {
return;
}
final GLES20Program p_Texture =  this.p_Texture;
p_Texture.enable();
final int mVPMLoc = p_Texture.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final HashMap<Attribute, Integer> attributes = p_Texture.attributes;

for(int l = 0; l < nL; ++l) {
GLEntityList entities = texturedAnimatedObjects.get(l);
final int entitiesNumber = entities.size();
GLAsset asset = entities.asset;
EnumMap<GLAttribute, Integer> buffers = asset.buffers;
EnumMap<GLTexture, Integer> textures = asset.textures;
final int count = asset.count;

glActiveTexture(GL_TEXTURE0);
glBindTexture(GL_TEXTURE_2D, textures.get(LUMINOUS_0.next(Arrow.frameNr)));
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(TEXTURE_COORDINATE));
int tL = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tL);
glVertexAttribPointer(tL, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
glUniformMatrix4fv(mVPMLoc, 1, false, entities.get(e).modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * Follows the same path as drawTexturedObjects but binds the LUMINOUS texture slots. It runs in
 * the forward pass straight to the screen, after the composite.
 */
private void drawTexturedLuminousObjects() {
final ArrayList<GLEntityList> texturedLuminousObjects = this.texturedLuminousObjects;
final int nL = texturedLuminousObjects.size();
if(nL == 0) {
return;
}
final GLES20Program p_Texture =  this.p_Texture;
p_Texture.enable();
final int mVPMLoc = p_Texture.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final HashMap<Attribute, Integer> attributes = p_Texture.attributes;

for(int l = 0; l < nL; ++l) {
GLEntityList entities = texturedLuminousObjects.get(l);
final int entitiesNumber = entities.size();
final GLAsset asset = entities.asset;
final EnumMap<GLAttribute, Integer> buffers = asset.buffers;
final EnumMap<GLTexture, Integer> textures = asset.textures;
final int count = asset.count;
final int textureCount = asset.textureCount;

for(int t = 0; t < textureCount; ++t) {
glActiveTexture(GL_TEXTURE0 + t);
glBindTexture(GL_TEXTURE_2D, textures.get(LUMINOUS_0.next(t)));
}
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(TEXTURE_COORDINATE));
int tL = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tL);
glVertexAttribPointer(tL, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
glUniformMatrix4fv(mVPMLoc, 1, false, entities.get(e).modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * Multiplies viewProjectionMatrix by each entity's modelMatrix into the scratch matrix4x4. The
 * same geometry thus takes whichever projection the caller stored: near, far or camera. It relies
 * on the caller to enable p_Depth.
 */
private void drawObjectsWithDepth() {
final ArrayList<GLEntityList> objectsWithDepth = this.objectsWithDepth;
final int nL = objectsWithDepth.size();
if(nL == 0) {
return;
}
final GLES20Program p_Depth = this.p_Depth;
final int mVPMLoc = p_Depth.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final HashMap<Attribute, Integer> attributes = p_Depth.attributes;
final float vPM[] = this.viewProjectionMatrix;
final float m4[] = matrix4x4;

for(int l = 0; l < nL; ++l) {
final GLEntityList entities = objectsWithDepth.get(l);
final int entitiesNumber = entities.size();
final GLAsset asset = entities.asset;
final int count = asset.count;

glBindBuffer(GL_ARRAY_BUFFER, asset.buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);

glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
Entity entity = entities.get(e);
Matrix.multiplyMM(m4, 0, vPM, 0, entity.modelMatrix, 0);
glUniformMatrix4fv(mVPMLoc, 1, false, m4, 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

private void drawColoredObjects() {
final ArrayList<GLEntityList> coloredObjects = this.coloredObjects;
final int nL = coloredObjects.size();
if(nL == 0) {
return;
}
final GLES20Program p_Color = this.p_Color;
p_Color.enable();
final int mVPMLoc = p_Color.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final HashMap<Attribute, Integer> attributes = p_Color.attributes;

for(int l = 0; l < nL; ++l) {
GLEntityList entities = coloredObjects.get(l);
final int entitiesNumber = entities.size();
GLAsset asset = entities.asset;
EnumMap<GLAttribute, Integer> buffers = asset.buffers;
int count = asset.count;

glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(COLOR));
int cL = attributes.get(COLOR);
glEnableVertexAttribArray(cL);
// Colours are read as four floats per vertex.
glVertexAttribPointer(cL, 4, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
glUniformMatrix4fv(mVPMLoc, 1, false, entities.get(e).modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * Shares the colour program with drawColoredObjects but runs in the forward pass. These objects
 * skip the albedo and light targets and go straight to the screen.
 */
private void drawColoredLuminousObjects() {
final ArrayList<GLEntityList> coloredLuminousObjects = this.coloredLuminousObjects;
final int nL = coloredLuminousObjects.size();
if(nL == 0) {
return;
}
final GLES20Program p_Color = this.p_Color;
p_Color.enable();
final int mVPMLoc = p_Color.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final HashMap<Attribute, Integer> attributes = p_Color.attributes;

for(int l = 0; l < nL; ++l) {
GLEntityList entities = coloredLuminousObjects.get(l);
final int entitiesNumber = entities.size();

GLAsset asset = entities.asset;
EnumMap<GLAttribute, Integer> buffers = asset.buffers;
int count = asset.count;

glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(COLOR));
int cL = attributes.get(COLOR);
glEnableVertexAttribArray(cL);
glVertexAttribPointer(cL, 4, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
glUniformMatrix4fv(mVPMLoc, 1, false, entities.get(e).modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * Binds the normal-map slots and all five vertex streams. For each entity, it uploads the upper
 * 3x3 of its model-view matrix, extracted into the shared matrix3x3.
 */
private void drawObjectsWithNormals() {
final ArrayList<GLEntityList> objectsWithNormals = this.objectsWithNormals;
final int nL = objectsWithNormals.size();
if(nL == 0) {
return;
}
final GLES20Program p_Normal = this.p_Normal;
p_Normal.enable();
final HashMap<Uniform, Integer> uniforms = p_Normal.uniforms;
final int mVPMLoc = uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final int mVM3x3Loc = uniforms.get(MODEL_VIEW_MATRIX_3X3);
final HashMap<Attribute, Integer> attributes = p_Normal.attributes;

for(int l = 0; l < nL; ++l) {
final GLEntityList entities = objectsWithNormals.get(l);
final int entitiesNumber = entities.size();
final GLAsset asset = entities.asset;
final EnumMap<GLAttribute, Integer> buffers = asset.buffers;
final EnumMap<GLTexture, Integer> textures = asset.textures;
final int count = asset.count;
final int textureCount = asset.textureCount;

for(int t = 0; t < textureCount; ++t) {
glActiveTexture(GL_TEXTURE0 + t);
glBindTexture(GL_TEXTURE_2D, textures.get(NORMALS_0.next(t)));
}
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(TEXTURE_COORDINATE));
int tL = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tL);
glVertexAttribPointer(tL, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(NORMAL));
int normL = attributes.get(NORMAL);
glEnableVertexAttribArray(normL);
glVertexAttribPointer(normL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(TANGENT));
int taL = attributes.get(TANGENT);
glEnableVertexAttribArray(taL);
glVertexAttribPointer(taL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(BITANGENT));
int bL = attributes.get(BITANGENT);
glEnableVertexAttribArray(bL);
glVertexAttribPointer(bL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
Entity entity = entities.get(e);
glUniformMatrix4fv(mVPMLoc, 1, false, entity.modelViewProjectionMatrix, 0);
glUniformMatrix3fv(mVM3x3Loc, 1, false, mat4x4To3x3(entity.modelViewMatrix, matrix3x3), 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * Like drawObjectsWithNormals but without textures: normals come from the NORMAL vertex buffer
 * only.
 */
private void drawObjectsWithModelNormals() {
final ArrayList<GLEntityList> objectsWithModelNormals = this.objectsWithModelNormals;
final int nL = objectsWithModelNormals.size();
if(nL == 0) {
return;
}
final GLES20Program p_ModelNormal = this.p_ModelNormal;
p_ModelNormal.enable();
final HashMap<Uniform, Integer> uniforms = p_ModelNormal.uniforms;
final int mVPMLoc = uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
final int mVM3x3Loc = uniforms.get(MODEL_VIEW_MATRIX_3X3);
final HashMap<Attribute, Integer> attributes = p_ModelNormal.attributes;

for(int l = 0; l < nL; ++l) {
final GLEntityList entities = objectsWithModelNormals.get(l);
final int entitiesNumber = entities.size();
final GLAsset asset = entities.asset;
final EnumMap<GLAttribute, Integer> buffers = asset.buffers;
final int count = asset.count;

glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(NORMAL));
int normL = attributes.get(NORMAL);
glEnableVertexAttribArray(normL);
glVertexAttribPointer(normL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);

for(int e = 0; e < entitiesNumber; ++e) {
Entity entity = entities.get(e);
glUniformMatrix4fv(mVPMLoc, 1, false, entity.modelViewProjectionMatrix, 0);
glUniformMatrix3fv(mVM3x3Loc, 1, false, mat4x4To3x3(entity.modelViewMatrix, matrix3x3), 0);
glDrawArrays(GL_TRIANGLES, 0, count);
}
}
}

/**
 * Draws one transparent textured entity with alpha blending. Program, blend mode, textures and
 * attributes are set up only when the asset differs from the previous call's, and the program is
 * enabled only when it differs too. The matrix upload and the draw happen on every call.
 */
@Override
public void draw(GLEntity glEntity) {
GLAsset a = glEntity.asset;
final GLES20Program p_Texture = this.p_Texture;
Entity entity = glEntity.object;

if(currentAsset != a) {
currentAsset = a;
if(currentProgram != p_Texture) {
currentProgram = p_Texture;
p_Texture.enable();
}
glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

final HashMap<Attribute, Integer> attributes = p_Texture.attributes;
EnumMap<GLAttribute, Integer> buffers = a.buffers;
EnumMap<GLTexture, Integer> textures = a.textures;
int textureCount = a.textureCount;

for(int t = 0; t < textureCount; ++t) {
glActiveTexture(GL_TEXTURE0 + t);
glBindTexture(GL_TEXTURE_2D, textures.get(ALBEDO_0.next(t)));
}
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(TEXTURE_COORDINATE));
int tL = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tL);
glVertexAttribPointer(tL, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);
}

final int mVPMLoc = p_Texture.uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
glUniformMatrix4fv(mVPMLoc, 1, false, entity.modelViewProjectionMatrix, 0);
glDrawArrays(GL_TRIANGLES, 0, a.count);
}

/**
 * Works like the entity callback but blends additively. It also uploads each particle's alive and
 * live times alongside its matrix.
 */
@Override
public void draw(GLParticle glParticle) {
GLAsset a = glParticle.asset;
GLES20Program p_Particle = this.p_Particle;
Particle particle = glParticle.object;

if(currentAsset != a) {
currentAsset = a;
if(currentProgram != p_Particle) {
currentProgram = p_Particle;
p_Particle.enable();
}
glBlendFunc(GL_ONE, GL_ONE);

final HashMap<Attribute, Integer> attributes = p_Particle.attributes;
EnumMap<GLAttribute, Integer> buffers = a.buffers;
EnumMap<GLTexture, Integer> textures = a.textures;
int textureCount = a.textureCount;

for(int t = 0; t < textureCount; ++t) {
glActiveTexture(GL_TEXTURE0 + t);
glBindTexture(GL_TEXTURE_2D, textures.get(ALBEDO_0.next(t)));
}
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(POSITION_0));
int pL = attributes.get(POSITION_0);
glEnableVertexAttribArray(pL);
glVertexAttribPointer(pL, 3, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, buffers.get(TEXTURE_COORDINATE));
int tL = attributes.get(TEXTURE_COORDINATE);
glEnableVertexAttribArray(tL);
glVertexAttribPointer(tL, 2, GL_FLOAT, false, 0, 0);
glBindBuffer(GL_ARRAY_BUFFER, 0);
}

final HashMap<Uniform, Integer> uniforms = p_Particle.uniforms;
final int mVPMLoc = uniforms.get(MODEL_VIEW_PROJECTION_MATRIX);
glUniformMatrix4fv(mVPMLoc, 1, false, particle.modelViewProjectionMatrix, 0);
glUniform1f(uniforms.get(ALIVE_TIME), particle.aliveTime);
glUniform1f(uniforms.get(LIVE_TIME), particle.liveTime);
glDrawArrays(GL_TRIANGLES, 0, a.count);
}

/**
 * Sorts the transparent objects with sortByDistance and draws them one by one. Both caches are
 * cleared first because the earlier passes changed the program and buffer bindings without
 * updating them; otherwise the first object could skip its setup.
 */
private void drawTransparentObjects() {
final ArrayList<GLTransparent> transparentObjects = this.transparentObjects;
Collections.sort(transparentObjects, sortByDistance);
final int transparentObjectsNumber = transparentObjects.size();
if(transparentObjectsNumber != 0) {
this.currentProgram = null;
this.currentAsset = null;
for(int o = 0; o < transparentObjectsNumber; ++o) {
transparentObjects.get(o).draw();
}
}
}

}
