/*
 * Serves as the common persisted base for node records mapped with ORMLite: each row carries an
 * id, a name, a type and a sync state, reached through plain getters and setters. Nested constant
 * groups hold the string values that those columns and related code use, such as node type codes,
 * sync states, repeat periods and view options. The state column starts as SYNCHRONIZED.
 * StpBaseDaoImpl.findNotSyncedEntity picks rows whose state is CREATED, EDITED or DELETED, so
 * writing one of those states is how a change gets marked as not yet synced.
 */
package dk.daltario.stp.core.data.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class StpBaseEntity implements Serializable{
  
  /**
   * Colors
   */
  public static final String GREEN = "#b6d043";
  /**
   * Colour constants are kept as #RRGGBB hex strings.
   */
  public static final String RED = "#fb6b4f";
  public static final String YELLOW = "#f8db54";
  public static final String GRAY = "#888888";
  
  /**
   * Fields names
   */
  public static final String NODE               = "node";
  public static final String NEW_NODE           = "newNode";
  /**
   * TYPE equals the name of the type column, and StpBaseDaoImpl.findAllForType uses it to build
   * its equality query, so renaming either side breaks that lookup.
   */
  public static final String TYPE               = "type";
  public static final String STYLE              = "style";
  public static final String EDITABLE_NODE      = "editableNode";
  
  /**
   * Mode of editing node
   */
  public enum Mode {
    CREATE,
    EDIT,
    DELETE 
  }
  /**
   * Repeat periods are plain string codes compared by value. The fixed-interval variants cover 14,
   * 21 and 28 days, separate from MONTH.
   */
  public  interface RepeatPeriod {
    String NOT_REPEATABLE       = "not_repeatable";
    String WEEK                 = "weekly";
    String MONTH                = "monthly";
    String YEAR                 = "yearly";
    String EVERY_14_DAYS        = "every2weeks";
    String EVERY_21_DAYS        = "every3weeks";
    String EVERY_28_DAYS        = "every4weeks";
   
  }
 
  /**
   * Types of STP node
   *
   */
  public  interface Type {
    /**
     * Type codes are the values stored in the type column and matched by findAllForType. All of
     * them are distinct strings, so each code selects one kind of node.
     */
    String DASHBOARD            = "docDashboard";
    String CALENDAR             = "docCalendar";
    String HOME                 = "docHome";
    String HOME_VISITORS        = "docHomeVisitors";
    String EVENT                = "docEvent";
    String ARTICLE              = "docArticle";
    String VIDEO_ARTICLE        = "docArticleVideo";
    String ROOT                 = "docRoot";
    String PDF                  = "docPdf";
    String GOOGLE_DOCS          = "docGoogleSheets";    
    String MICRO_SITE           = "docMicroSite";
    String MESSAGE              = "docMessage";
    String CHAT                 = "docChat";
    String COMMENT              = "docComment";
    String CATEGORY             = "docCategory";
    String FAVORITE             = "favorite";
    String CATEGORY_VISITORS    = "docCategoryVisitors";
    String MAP                  = "docMap";
    String IMAGE                = "docImage";
    String VIDEO                = "docVideo";
    String SKYPE                = "docSkype";
    String FILE_TYPE            = "fldSourceType";
    String USER                 = "docUserWeb";
    String RESIDENT             = "Resident";
    String EMPLOYEE             = "docEmployee";
    String EMPLOYEES            = "docEmployees";
    String SUBSCRIBE            = "docSubscriber";
    String MEDIA                = "docMedia";
    String SEARCH               = "search";
    String SETTINGS             = "settings";
    String HISTORY              = "history";
    String NOTIFICATION         = "notification";
    String SUBSCRIPTION         = "subscription";
    String TASK_PLANNER         = "task_planner";
    // Menu items types
    String ITEM                 = "item_type";
    String MESSAGE_PERSONAL     = "message_type";
    String FOLDER_EVENT         = "event_folder_type";
    String FOLDER_EVENTS        = "docFolderEvents";
    String PAGE                 = "page_type";
    String NOTE                 = "note_type";
    String SKYPE_USER           = "skype_user_type";
    String UNPUBLISH            = "unpublish_type";
    String RECYCLE              = "recycle_type";
    String NEW_ITEMS            = "NewItems";
  } 
  /**
   * States of STP node
   */
  public  interface States {
    // State for entity which was synchronized
    String SYNCHRONIZED = "synchronized";
    // State for entity which was edited
    String EDITED       = "edited";
    // State for entity which was created
    String CREATED      = "created";
    // State for entity which was deleted
    String DELETED      = "deleted";
    //State for entity which was edited but the changes should be processed to the server
    String PROCESSED    = "processed";
  }
  
  /**
   * View options for node 
   */
  public interface ViewOption {
    String LIST = "list";
    String COLONNE = "columns";
    String CATEGORY = "category";
    String DAY = "day";
    String MONTH= "month";
    String WEEK = "week";
    /**
     * VISITOR_LIST holds the same string as LIST, so code that compares a view option by value
     * treats the two as one option.
     */
    String VISITOR_LIST = "list";
  }
  
  
  /**
   * id = true makes this column the primary key, which queryForId and update in StpBaseDaoImpl
   * rely on. Because the key is not marked as generated, the caller must set the value before
   * create.
   */
  @DatabaseField(columnName = "id", id = true)
  protected long id;
  /**
   * name and type are declared NOT NULL, with an empty-string column default.
   */
  @DatabaseField(columnName = "name", canBeNull = false, defaultValue = "")
  protected String  name;
  @DatabaseField(columnName = "type", canBeNull = false, defaultValue = "")
  protected String  type ;
  /**
   * Only rows whose state is CREATED, EDITED or DELETED are returned by findNotSyncedEntity, so
   * SYNCHRONIZED and PROCESSED rows stay out of that list.
   */
  @DatabaseField(columnName = "state", canBeNull = false, defaultValue = States.SYNCHRONIZED)
  protected String state;
  
  public long getId() {
    return id;
  }  
  /**
   * Takes a boxed Long but stores it in a primitive long, so passing null throws
   * NullPointerException on unboxing.
   */
  public void setId(Long id) {
    this.id = id;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
  public String getState() {
    return state;
  }
  public void setState(String state) {
    this.state = state;
  }
 
}
