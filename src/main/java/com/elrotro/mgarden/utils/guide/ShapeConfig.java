/*
 * Holds a named shape description with a type and a list of outlines, using bean getters and
 * setters for JSON mapping. Each Outline keeps its geometry as integer Point2 points and builds a
 * Vector2 array from them when asked.
 */
package com.elrotro.mgarden.utils.guide;

import com.alibaba.fastjson.annotation.JSONField;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.paint.Point2;

import java.util.ArrayList;

public class ShapeConfig {

    public static int defaultId = 1;

    public static int defaultType = 0;

    private String name;

    /**
     * Copies defaultType when each instance is created, so changing the static later affects only
     * new instances.
     */
    private int type = defaultType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private ArrayList<Outline> shapes = new ArrayList<>();


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class Outline {

        @JSONField
        private Vector2[] vertices;

        private float thickness;
        private ArrayList<Point2> points;

        public float getThickness() {
            return thickness;
        }

        public void setThickness(float thickness) {
            this.thickness = thickness;
        }

        public ArrayList<Point2> getPoints() {
            return points;
        }

        public void setPoints(ArrayList<Point2> points) {
            this.points = points;
        }

        public Vector2[] getVertices() {
            // Built once from points and then cached. points must be non-null at that moment, and
            // later changes to points do not alter the returned array.
            if (vertices == null) {
                vertices = new Vector2[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    vertices[i] = new Vector2(points.get(i).getX(), points.get(i).getY());
                }
            }
            return vertices;
        }

        public void setVertices(Vector2[] vertice) {
            if (vertice == null || vertice.length <= 0)
                return;

            // 保证points数量一致
            if (points == null) {
                points = new ArrayList<Point2>(vertice.length);
            } else {
                // The existing list is cleared and refilled, so a list obtained earlier from
                // getPoints changes too.
                points.clear();
            }

            // 顶点属性添加到points中
            for (int i = 0; i < vertice.length; i++) {
                // The int cast truncates toward zero, e.g. (3.7, -2.5) becomes (3, -2).
                points.add(new Point2((int) vertice[i].x, (int) vertice[i].y));
            }
        }
    }

    public ArrayList<Outline> getShapes() {
        return shapes;
    }

    public void setShapes(ArrayList<Outline> shapes) {
        this.shapes = shapes;
    }


}
