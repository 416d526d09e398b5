/*
 * Shows video frames with OpenGL ES 2.0, one frame at a time. render() and clearBackColor() run on
 * the caller's thread: they store the newest frame under the object's lock and ask the view for a
 * single redraw. onDrawFrame() then runs on the GL thread, copies that state under the same lock,
 * uploads the three planes as luminance textures and draws one quad over the whole viewport.
 * onSurfaceCreated() must run before any draw, because it builds both shader programs and all four
 * textures. Only the newest frame is kept, so frames that arrive faster than the GL thread draws
 * replace each other.
 */
package com.alverio.torvodex.util.meeting;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the main video on a GLSurfaceView (the caller sets client version 2 first): each
 * render() hands over one I420 frame (the Y plane, then U and V at a quarter size each), which is
 * converted to RGB in the shader and stretched over the view. Until the first frame, and after
 * clearBackColor(), the background bitmap is shown instead.
 */
public class YuvFrameRender implements GLSurfaceView.Renderer {

    /**
     * Passes each corner of the full-screen quad through unchanged and hands its texture
     * coordinate on to the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Samples the same point in the three single-channel planes. U and V are stored around 0.5, so
     * subtracting 0.5 centres them on zero before the YUV-to-RGB weighting.
     */
    private static final String YUV_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D yTex;\n"
            + "uniform sampler2D uTex;\n"
            + "uniform sampler2D vTex;\n"
            + "void main() {\n"
            + "  float y = texture2D(yTex, vTexCoord).r;\n"
            + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.770 * u, 1.0);\n"
            + "}\n";

    /**
     * Draws the background bitmap's texture as it is. Its sampler keeps the name yTex, so draw()
     * and the uniform lookup work the same for both programs.
     */
    private static final String RGB_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D yTex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(yTex, vTexCoord);\n"
            + "}\n";

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right);
     * two triangles cover the whole viewport.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs with VERTICES, with t flipped so the bottom corners take t = 1. Image rows start at
     * the top, while the first uploaded row sits at t = 0.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView view;
    private final Bitmap background;
    private final FloatBuffer vertices = floats(VERTICES);
    private final FloatBuffer texCoords = floats(TEX_COORDS);

    private int yuvProgram;
    private int rgbProgram;
    /**
     * Units 0 to 2 hold the current frame's Y, U and V planes; index 3 holds the background
     * bitmap.
     */
    private final int[] textures = new int[4];

    /**
     * The renderer's own copy of the newest frame. render() replaces it under the lock and
     * onDrawFrame() reads it under the lock.
     */
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    /**
     * True until the first accepted frame and again after clearBackColor(); while it is set,
     * onDrawFrame() ignores frame.
     */
    private boolean showBackground = true;

    public YuvFrameRender(GLSurfaceView view, Bitmap background) {
        this.view = view;
        this.background = background;
        view.setRenderer(this);
        // Draws only when render() or clearBackColor() asks, so nothing is redrawn while no video
        // arrives.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Shows one I420 frame of the given size; a buffer shorter than w * h * 3 / 2 is dropped.
     */
    public synchronized void render(byte[] data, int w, int h) {
        // Example: a 640 x 480 frame needs 307200 bytes of Y plus two 320 x 240 chroma planes of
        // 76800 bytes each, 460800 in all, which equals w * h * 3 / 2.
        if (data == null || w <= 0 || h <= 0 || data.length < w * h * 3 / 2) {
            return;
        }
        // Copied so the caller can reuse its buffer while the GL thread is still uploading this
        // one.
        frame = data.clone();
        frameWidth = w;
        frameHeight = h;
        showBackground = false;
        view.requestRender();
    }

    /**
     * Drops the last frame: the background shows until the next one.
     */
    public synchronized void clearBackColor() {
        frame = null;
        showBackground = true;
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        yuvProgram = program(YUV_SHADER);
        rgbProgram = program(RGB_SHADER);
        // All four textures get linear filtering and edge clamping. Under ES 2.0, clamping with no
        // mipmaps also allows plane sizes that are not powers of two.
        GLES20.glGenTextures(4, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // The bitmap is uploaded only when a surface is created. A bitmap recycled before then
        // leaves texture 3 empty.
        if (background != null && !background.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[3]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, background, 0);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears to opaque black first, so the view is black when there is neither a frame nor a
        // background.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        byte[] data;
        int w;
        int h;
        // Takes the buffer and its size together under the lock, so a render() on another thread
        // cannot pair one frame's bytes with another frame's size. render() replaces the array
        // rather than writing into it, so the array can be read outside the lock.
        synchronized (this) {
            data = showBackground ? null : frame;
            w = frameWidth;
            h = frameHeight;
        }
        if (data != null) {
            GLES20.glUseProgram(yuvProgram);
            // Plane rows are packed single bytes. The default 4-byte unpack alignment would skew
            // any width that is not a multiple of 4, such as the 90-pixel chroma plane of a
            // 180-pixel-wide frame.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            plane(0, yuvProgram, "yTex", data, 0, w, h);
            // U starts right after the w * h luma bytes, and V follows U's (w/2)*(h/2) bytes. For
            // 640 x 480, U starts at 307200 and V at 384000.
            plane(1, yuvProgram, "uTex", data, w * h, w / 2, h / 2);
            plane(2, yuvProgram, "vTex", data, w * h + (w / 2) * (h / 2), w / 2, h / 2);
            draw(yuvProgram);
        } else if (background != null) {
            GLES20.glUseProgram(rgbProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[3]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(rgbProgram, "yTex"), 0);
            draw(rgbProgram);
        }
    }

    /**
     * Uploads one plane as a GL_LUMINANCE texture on the given unit and points the program's
     * sampler at that unit. slice() gives a buffer whose first element is the plane's first byte.
     */
    private void plane(int unit, int program, String sampler, byte[] data, int offset, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, w * h).slice());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    /**
     * Both programs share the vertex shader, so the same attribute names are looked up. The quad's
     * positions and texture coordinates are bound, then its four vertices are drawn as a strip.
     */
    private void draw(int program) {
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Links the shared vertex shader with the given fragment shader. It runs on the GL thread from
     * onSurfaceCreated(), because GL objects need the current context.
     */
    private static int program(String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * GL calls need a direct buffer in native byte order. Each float takes 4 bytes, and the
     * position is reset to 0 so GL reads from the first value.
     */
    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
