// Made once by GameCanvas; it holds nothing that the game reads.
public final class Config {
}
