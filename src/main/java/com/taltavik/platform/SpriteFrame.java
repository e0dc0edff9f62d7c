/*
 * Loads all sprites of an atlas by scanning the .sprites text for <spr entries with plain string
 * search. For each entry it reads the source rectangle and trim values and cuts a named sub-region
 * from the matching .png. Frames are returned in file order.
 */
package com.taltavik.platform;

import com.taltavik.controls.AssetLoader;

import java.io.IOException;

/**
 * 从图集文件加载精灵帧
 * 子区域名字格式为 图集名/精灵名
 */
public class SpriteFrame {
    //库对象 包含位置信息
    public Sprite2 region;
    public int trimX;
    public int trimY;
    public int trimWidth;
    public int trimHeight;

    public static SpriteFrame[] loadSprites(String modelContainerFilePath, AssetLoader assetLoader) throws IOException {

        // A trailing slash is dropped, so "ui/" and "ui" both resolve to "ui.sprites" and
        // "ui.png".
        if (modelContainerFilePath.endsWith("/")) {
            modelContainerFilePath = modelContainerFilePath.substring(0, modelContainerFilePath.length() - 1);
        }

        // 获取图集xml文件
        String read = TextFileLoader.readText(modelContainerFilePath + ".sprites");

        //  图集中精灵数量
        int index = 0;
        int frameCount = 0;
        // Each search starts one past the last match, so the count is the number of <spr tags
        // after the first character.
        while ((index = read.indexOf("<spr", index + 1)) != -1) {
            ++frameCount;
        }

        //图集数组
        SpriteFrame[] frames = new SpriteFrame[frameCount];

        //创建一个图集，从名字
        Sprite2 atlas = new Sprite2(modelContainerFilePath + ".png", assetLoader.basePath);
        int nameIndex = 0;
        for (int i = 0; i < frameCount; i++) {

            //库对象
            SpriteFrame frame = frames[i] = new SpriteFrame();

            //名字
            int nameBegin = read.indexOf("name=\"", read.indexOf("<spr", nameIndex)) + 6;
            int nameEnd = read.indexOf("\"", nameBegin);
            String spriteName = read.substring(nameBegin, nameEnd);

            //位置x
            int srcXBegin = read.indexOf("x=\"", nameBegin) + 3;
            int srcXEnd = read.indexOf("\"", srcXBegin);
            int srcX = Integer.parseInt(read.substring(srcXBegin, srcXEnd));

            //位置y
            int srcYBegin = read.indexOf("y=\"", srcXBegin) + 3;
            int srcYEnd = read.indexOf("\"", srcYBegin);
            int srcY = Integer.parseInt(read.substring(srcYBegin, srcYEnd));

            //区域宽
            int srcWidthBegin = read.indexOf("w=\"", srcYBegin) + 3;
            int srcWidthEnd = read.indexOf("\"", srcWidthBegin);
            int srcWidth = Integer.parseInt(read.substring(srcWidthBegin, srcWidthEnd));

            //区域高
            int srcHeightBegin = read.indexOf("h=\"", srcWidthBegin) + 3;
            int srcHeightEnd = read.indexOf("\"", srcHeightBegin);
            int srcHeight = Integer.parseInt(read.substring(srcHeightBegin, srcHeightEnd));

            //trim x
            int trimXBegin = read.indexOf("fx=\"", srcHeightBegin) + 4;
            int trimXEnd = read.indexOf("\"", trimXBegin);
            frame.trimX = Integer.parseInt(read.substring(trimXBegin, trimXEnd));

            //trim y
            int trimYBegin = read.indexOf("fy=\"", trimXBegin) + 4;
            int trimYEnd = read.indexOf("\"", trimYBegin);
            frame.trimY = Integer.parseInt(read.substring(trimYBegin, trimYEnd));

            //trim width
            int trimWidthBegin = read.indexOf("fw=\"", trimYBegin) + 4;
            int trimWidthEnd = read.indexOf("\"", trimWidthBegin);
            frame.trimWidth = Integer.parseInt(read.substring(trimWidthBegin, trimWidthEnd));

            //trim height
            int trimHeightBegin = read.indexOf("fh=\"", trimWidthBegin) + 4;
            int trimHeightEnd = read.indexOf("\"", trimHeightBegin);
            frame.trimHeight = Integer.parseInt(read.substring(trimHeightBegin, trimHeightEnd));

            //创建子区域
            frame.region = Sprite2.subRegion(atlas, srcX, srcY, srcWidth, srcHeight);
            // The sprite name is appended to the atlas region name, giving the atlas/sprite
            // naming.
            frame.region.regionName = frame.region.regionName + "/" + spriteName;

            // The next entry is searched from after this entry's last value, so the loop walks the
            // <spr tags in order.
            nameIndex = read.indexOf("<spr", trimHeightEnd);
        }

        return frames;
    }
}
