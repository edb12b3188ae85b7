package textrecognition;

/**
 * Result of the text recognition stage of a slide processing request, handed to
 * SlideCallback.onTextRecognition. The callback receives it as a whole; no field is read here.
 */
public class TextRecognitionResult {
}
