/*
 * Collects the app's shared constants: server endpoint addresses, XML element and attribute names
 * used by the parsers, preference keys, MIME types, upload form field names and timeouts. The
 * endpoint fields are plain static variables, not constants. They start from ROOT when the class
 * loads, and ConfigParser overwrites seven of them with the addresses from the configuration
 * response, saving the same values in preferences.
 */
package it.h3g.trecloud.utility;

public class Id {
	/**
	 * The endpoint defaults below are built from ROOT once, at class load; assigning ROOT later
	 * does not change them.
	 */
	public static String ROOT = "https://www.storage.example/";
				
	public static String URL_REGISTRAZIONE = Id.ROOT+"register.aspx";
	public static String URL_LOGIN = Id.ROOT+"login.aspx";
	public static String URL_GET = Id.ROOT+"useritems.aspx";
	public static String URL_DELETE = Id.ROOT+"delete.aspx";
	public static String URL_SEND = Id.ROOT+"send.aspx";
	public static String URL_INFO = Id.ROOT+"info.aspx";
	public static String URL_CLOUD = Id.ROOT+"userdata.aspx";
	/**
	 * ConfigParser never assigns URL_RECUPERA or URL_MAIN_CONFIG, so the configuration response
	 * does not change them.
	 */
	public static String URL_RECUPERA=Id.ROOT+"Default.aspx?action=recupera";
	public static String URL_MAIN_CONFIG=Id.ROOT+"config.aspx";
	
	public static final String NAME = "name";
	/**
	 * ConfigParser looks this name up lowercased, as the attribute "url".
	 */
	public static final String URL = "Url";
	/**
	 * These seven names are matched case-insensitively against each ITEM's name attribute. They
	 * also serve as the preference keys for the matching addresses.
	 */
	public static final String SUBSCRIPTION = "SUBSCRIPTION";
	public static final String LOGIN = "LOGIN";
	public static final String LOGIN_NOME = "login_nome";
	public static final String LOGIN_PASS = "login_pass";
	public static final String GET = "GET";
	public static final String DELETE = "DELETE";
	public static final String SEND = "SEND";
	public static final String INFO = "INFO";
	public static final String CLOUD = "CLOUD";
	public static final String ITEM = "ITEM";
	public static final String MEDIA = "MEDIA";
	/**
	 * FOTO is used as it stands. VIDEO and MUSIC are lowercased wherever they are read as MEDIA
	 * attributes or stored as preference keys.
	 */
	public static final String FOTO = "foto";
	public static final String VIDEO = "Video";
	public static final String MUSIC = "Music";
	
	public static final String RESPONSE = "Response";
	/**
	 * StatsParser reads the storage figures from the first element with this name.
	 */
	public static final String DATAS = "DATAS";
	public static final String OK = "OK";
	public static final String KO = "KO";
	public static final String EL_ITEM_ID = "item_ID";
	public static final String ERROR_TEXT = "Error_text";
	
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	
	//parametri necessari per il parsing
	public static final String ITEM_ID = "Item_ID";
	public static final String URL_VIDEO = "urlvideo";
	public static final String ITEM_TYPE = "Item_type";
	public static final String INSERTION_DATE = "Insertion_date";
	public static final String CREATION_DATE = "Creation_date";
	public static final String POSTER_URL = "Poster_url";
	public static final String THUMBNAIL_URL = "Thumbnail_url";
	public static final String IMAGE = "Image";
	public static final String TITLE = "Title";
	public static final String AUTHOR = "Author";
	public static final String SURNAME = "Surname";
	public static final String ALBUM = "Album";
	public static final String SONG = "Song";
	public static final String CHECKSUM = "Checksum";
	public static final String IMAGE_JPG = "image/jpg";
	public static final String IMAGE_JPEG = "image/jpeg";
	public static final String IMAGE_PNG = "image/png";
	public static final String IMAGE_GIF = "image/gif";
	public static final String VIDEO_3GP = "video/3gpp";
	public static final String VIDEO_MP4 = "video/mp4";
	public static final String AUDIO_M4A = "audio/aac";
	public static final String AUDIO_MP3 = "audio/mpeg";
	public static final String AUDIO_WAVE = "audio/x-wav";
	public static final String NOTIFICA_ID = "notifica_id";
	public static final String UP_TITLE = "title";
	/**
	 * UP_USER and UP_PASS have the same values as USERNAME and PASSWORD.
	 */
	public static final String UP_USER = "username";
	public static final String UP_PASS = "password";
	public static final String UP_ROTATION = "rotation";
	/**
	 * Attribute names that StatsParser reads from the DATAS element.
	 */
	public static final String TOTALSPACE = "totalSpace";
	public static final String USED = "used";
	public static final String REMAINING = "remaining";
	public static final String PERCENT = "percent";
	public static final String FILE_SIZE = "File_size";
	public static final String CHECKSUM_NEW = "Checksumnew";
	public static final String TYPE= "type";
	
	/**
	 * Name of the preference set that every ConservaDati call in these classes uses.
	 */
	public static final String MYPREF = "TreCloud_Pref";
	public static final String CONTACTNAME = "Name";
	public static final int IMAGE_RES = 100;
	public static final int VIDEO_RES = 200;
	public static final int MUSIC_RES = 300;
	public static final String KEY_FLURRY = "YOUR_FLURRY_API_KEY";
	public static final String CONTACT = "Contact";
	public static final String UP_FILE = "file";
	public static final String UP_THUMB = "thumb.jpg";
	public static final String UP_DATE = "creation_date";
	/**
	 * Timeouts in milliseconds: 10*60*1000 is 600000, ten minutes, and 60*1000 is one minute.
	 */
	public static final int UP_TIMEOUT = 10*60*1000;
	public static final int UP_TIMEOUT_SO = 60*1000;
	public static final String DURATA = "durata";
	/**
	 * Preference keys for the automatic-upload flag and the mobile-data permission that
	 * ControllaOpzioniConnessione checks; TREG's value is "3G".
	 */
	public static final String UPLOAD_AUTOMATICO = "UPLOAD_AUTOMATICO";
	public static final String TREG = "3G";
	public static final String RESIZE = "RESIZE";
	public static final String POSITION = "position";
	public static final String HOLDER = "holder";
}
