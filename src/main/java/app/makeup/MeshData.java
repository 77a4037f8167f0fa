/*
 * Plain mesh holder: vertex floats and short indices, each with its own count.
 */
package app.makeup;

/**
 * Mesh 数据
 */
public class MeshData {
    public String name;
    public int vertexCount;
    public float[] vertices;

    public int indexCount;
    public short[] indices;
}
