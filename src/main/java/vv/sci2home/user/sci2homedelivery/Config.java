package vv.sci2home.user.sci2homedelivery;

/**
 * Holds the image upload endpoint and the folder name for captured images.
 */
public class Config {
    // Image upload endpoint
    public static final String FILE_UPLOAD_URL = "https://www.delivery-service.example/942_156_438_46_7/uploadImage.php";

    // Directory name for captured images
    public static final String IMAGE_DIRECTORY_NAME = "Sci2Home Delivery";
}
