/*
 * Holds the database name and schema version as a plain mutable pair, set through the two-argument
 * constructor or the setters. The no-argument constructor leaves the version at 0 and the name
 * null.
 */
package dk.daltario.stp.core.data.metadata;

public class StpConfigurationMetaData {
  private int     databaseVersion;  
  private String  dataBaseName;

  public StpConfigurationMetaData()  {
  }

  public StpConfigurationMetaData(int databaseVersion, String dataBaseName) {
    super();
    this.databaseVersion = databaseVersion;
    this.dataBaseName = dataBaseName;
  }

  public int getDatabaseVersion() {
    return databaseVersion;
  }

  public void setDatabaseVersion(int databaseVersion) {
    this.databaseVersion = databaseVersion;
  }

  public String getDataBaseName() {
    return dataBaseName;
  }

  public void setDataBaseName(String dataBaseName) {
    this.dataBaseName = dataBaseName;
  }
}
