/*
 * Downloads an image from a URL into a local cache file, decodes it on a small background pool and
 * shows it as this actor's drawable, sized to a fixed box or a fixed width. Loading starts only
 * once the actor has a stage, either when it is added or when setUrl is called while it is on one.
 * A missing file goes through DownloadManager, and onState decodes it when the download reports
 * state 16. An existing file is decoded at once. Decoding builds a Pixmap off the render loop,
 * optionally cut to a circle, and the Texture is built in a runnable posted through
 * NetAction.postRunnable.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.DownloadObserver;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 传入指定大小,加载完图片后会自动按比例裁剪,填充满指定大小
 */
public class NetImageView extends TextureImage implements DownloadObserver {
    private static String cacheDir = Platform.get().getAppManager().getAbsPath() + "ImageCache" + File.separator;
    /**
     * Shared by every instance: no core threads, at most four workers that end after 10 seconds
     * idle, and a queue of 100 decode tasks.
     */
    public static final ThreadPoolExecutor imageExecutor = new ThreadPoolExecutor(0, 4,
            10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(100), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // When the queue is full and all four workers are busy, the most recently queued task
            // is dropped from the tail and the rejected task is appended in its place.
            LinkedBlockingDeque<Runnable> queue = (LinkedBlockingDeque<Runnable>) executor.getQueue();
            queue.removeLast();
            queue.add(r);
        }
    });

    /**
     * Width/height ratios that pair by index with coverNames; the constructor picks the
     * placeholder cover whose ratio is closest to the requested box.
     */
    private static float[] aspectRatios = new float[]{1f, 3f / 4, 0.5638889f, 0.8414634f, 219f / 170, 320f / 175};

    private int textureWidth, textureHeight;
    private float baseWidth, baseHeight;
    private String[] coverNames = {"cover_loading1", "cover_loading2", "cover_loading3", "cover_loading4", "cover_loading5", "cover_loading16"};

    private String url;
    private int cornerRadius = 0; //0为原图,非0时裁成圆形图
    /**
     * Holds the MD5 of the current URL, which is also the cache file name; it is read by download
     * callbacks (onState, getTag) as well as by the decode task.
     */
    private AtomicReference<String> cacheKey = new AtomicReference<String>("");

    public NetImageView(Drawable drawable, float width, float height) {
        super(drawable);
        if (drawable == null) {
            //当背景图为null时,显示默认的封面,需从atlas中找出要显示哪个了
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/other/imgs/loading.atlas");
            // Closest-ratio search: for a 200x150 box the ratio is 1.333, and 219/170 (about
            // 1.288) gives the smallest difference (0.045), so index 4, cover_loading5, is chosen.
            float diff = Float.MAX_VALUE;
            int coverIndex = -1; //得到最合适的封面索引
            for (int i = 0; i < aspectRatios.length; i++) {
                float clipAspect = aspectRatios[i];
                float newDiff = Math.abs(clipAspect - width / height);
                if (newDiff < diff) {
                    diff = newDiff;
                    coverIndex = i;
                }
            }

            //宽428或高67时不显示默认封面
            if (-1 != coverIndex && 428 != width && 67 != height) {
                setRegion(atlas.findRegion(coverNames[coverIndex]));
            }
        }

        this.baseWidth = width;
        this.baseHeight = height;
        setSize(width, height);
        setScaling(Scaling.fit);
    }

    private SizeListener sizeListener;

    public interface SizeListener {
        void onSizeChanged(float width, float height);
    }

    public void setSizeListener(SizeListener listener) {
        this.sizeListener = listener;
    }

    /**
     * 开启圆形图片功能,非0时图片裁成居中的圆形
     *
     * @param radius 非0开启
     */
    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // A base height of 0 means fixed width with height from the texture's aspect: base width
        // 300 and a 600x400 texture give a height of 200.
        if (0f == baseHeight) {
            setSize(baseWidth, 1f * textureHeight / textureWidth * baseWidth);
        } else {
            setSize(baseWidth, baseHeight);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (sizeListener != null) {
            sizeListener.onSizeChanged(getWidth(), getHeight());
        }
    }

    @Override
    public void onState(int state) {
        // Only state 16 triggers decoding, from the cache path built from the current key.
        if (state == 16) {
            decodeImage(new File(cacheDir + cacheKey.get()));
        }
    }

    @Override
    public void onProgress(long total, long loaded) {

    }

    @Override
    public String getTag() {
        return cacheKey.get();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {//stage被添加
            loadImage();
        } else {//被移除,需要释放掉贴图来释放内存
            dispose();
        }
    }

    /**
     * 只有在stage存在时才能下图,不在stage中时,setUrl只做个url的缓存
     *
     * @param url 要请求下载网络图片地址
     */
    public void setUrl(String url) {
        this.url = url;
        loadImage();
    }

    private void loadImage() {
        // Without a stage only the URL is stored; setStage calls this again when the actor is
        // added.
        if (this.url != null && getStage() != null) {
            cacheKey.set(Md5Utils.md5Hex(url));
            final File file = new File(cacheDir + cacheKey.get());
            // The name is set to the file path once that file is shown, so a repeat call for the
            // same URL does nothing.
            if (getName() != null && getName().equals(file.getAbsolutePath())) {
                return;
            }

            if (!file.exists()) {//文件不存在时需要加载网络图片
                if (url == null || url.trim().length() == 0) {
                    return;
                }
                // This view observes the download and receives onState, which decodes the file
                // when the download reports state 16.
                DownloadManager.getInstance()
                        .download(new DownloadObservable(cacheKey.get(), null, url, file.getAbsolutePath()))
                        .addObserver(this);
            } else {//文件存在
                decodeImage(file);
            }
        }
    }

    private void decodeImage(final File file) {
        imageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stage is checked before decoding, so an actor removed while the task
                    // waited in the queue skips the work.
                    if (getStage() != null && Gdx.app != null) {
                        Pixmap pixmap = new Pixmap(Gdx.files.absolute(file.getAbsolutePath()));
                        if (cornerRadius != 0) {
                            int src_width = pixmap.getWidth();
                            int src_height = pixmap.getHeight();
                            // The radius becomes half the shorter side, whatever nonzero value was
                            // set, and the circle is copied into a transparent square of that
                            // side.
                            cornerRadius = Math.min(src_width, src_height) / 2;
                            int x, y;
                            int xpos, ypos;
                            int mid_width = src_width / 2;
                            int mid_height = src_height / 2;

                            Pixmap newPixmap = new Pixmap(Math.min(src_width, src_height), Math.min(src_width, src_height), Pixmap.Format.RGBA8888);
                            newPixmap.setColor(Color.CLEAR);
                            newPixmap.fill();
                            for (x = 0; x < src_width; x++) {
                                for (y = 0; y < src_height; y++) {
                                    if (Math.sqrt(Math.pow(mid_width - x, 2) + (Math.pow(mid_height - y, 2))) <= cornerRadius) {
                                        // Shifts each kept pixel so the circle is centred in the
                                        // square: for a 300x200 image the radius is 100, so x
                                        // moves by -50 and y by 0.
                                        xpos = x - (mid_width - cornerRadius);
                                        ypos = y - (mid_height - cornerRadius);
                                        newPixmap.drawPixel(xpos, ypos, pixmap.getPixel(x, y));
                                    }
                                }
                            }
                            pixmap.dispose();
                            pixmap = newPixmap;
                        }

                        // Checked again after the slow decode; if the actor left the stage
                        // meanwhile, the pixmap is disposed in the else branch instead of being
                        // posted.
                        if (getStage() != null && Gdx.app != null) {
                            final Pixmap result = pixmap;
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (getStage() != null) {
                                            // Earlier textures are released before the new one
                                            // replaces them on each reload.
                                            disposeTextures();
                                            Texture bgTexture = new Texture(result);
                                            bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                            textureWidth = bgTexture.getWidth();
                                            textureHeight = bgTexture.getHeight();
                                            if (0f != baseHeight) {
                                                // A square box gets a centred square crop: a 400x200
                                                // texture has an aspect of 2, so u = 0.25 and the
                                                // region spans u 0.25 to 0.75; a 200x400 texture
                                                // gives v = 0.25 in the same way.
                                                if (1f == baseWidth * 1f / baseHeight) {
                                                    float aspect = textureWidth * 1f / textureHeight;
                                                    if (aspect > 1f) {
                                                        float u = (1f - 1f / aspect) / 2f;
                                                        setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture, u, 0f, 1f - u, 1f)));
                                                    } else {
                                                        float v = (1f - aspect) / 2f;
                                                        setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture, 0f, v, 1f, 1f - v)));
                                                    }
                                                } else {
                                                    setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture)));
                                                }
                                            } else {
                                                // With no fixed height the whole texture is used,
                                                // and setDrawable then derives the height from the
                                                // texture size.
                                                setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture)));
                                            }
                                            // Set only after the drawable is installed, so
                                            // loadImage treats this file as already shown.
                                            setName(file.getAbsolutePath());
                                        }
                                        result.dispose();
                                    } catch (Exception e) {
                                        //图片加载失败时删除缓存文件
                                        ZipUtils.deleteRecursively(file);
                                    }
                                }
                            });
                        } else {
                            pixmap.dispose();
                        }
                    }
                } catch (Exception e) {
                    //图片加载失败时删除缓存文件
                    ZipUtils.deleteRecursively(file);
                }
            }
        });
    }
}
