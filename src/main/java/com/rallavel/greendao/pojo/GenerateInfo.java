package com.rallavel.greendao.pojo;

/**
 * Where the generator writes, and the schema it builds.
 */
public class GenerateInfo {

    private String outDir;
    /** null: no DAO unit tests are generated. */
    private String outDirTest = null;
    private SchemaInfo schemaInfo;

    public GenerateInfo() {
    }

    public String getOutDir() {
        return outDir;
    }

    public void setOutDir(String outDir) {
        this.outDir = outDir;
    }

    public String getOutDirTest() {
        return outDirTest;
    }

    public void setOutDirTest(String outDirTest) {
        this.outDirTest = outDirTest;
    }

    public SchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(SchemaInfo schemaInfo) {
        this.schemaInfo = schemaInfo;
    }
}
