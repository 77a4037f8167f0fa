/*
 * Makeup entry whose geometry comes from a MeshData instance.
 */
package app.makeup;

/**
 * Mesh 美妆
 */
public class MeshMakeup extends MakeupBase {
    public MeshData mesh;
}
