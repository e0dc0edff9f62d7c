/*
 * Plays step and landing sounds for the player from a set of loaded sounds kept for each surface.
 * loadSurface builds the set for a surface name once and stores it in that surface's field,
 * setSurface points current at one of those fields, and playEvent maps event ids onto current's
 * step or land sound. The constructor loads concrete, metal, woodenBox, chainClimb and chainSwing
 * and starts on concrete. grass, dustBinMetal, carMetal and metalDuct stay null until loaded, and
 * setSurface copies a field as it is, so a surface must be loaded before it is selected.
 */
package com.taltavik.player;

import com.taltavik.platform.Sound;

public class FootstepSounds {

    /**
     * Each set is null until loadSurface creates it for its surface name. Calling loadSurface
     * again for the same name keeps the existing set.
     */
    public SurfaceSounds concreteSounds;
    public SurfaceSounds grassSounds;


    public SurfaceSounds metalSounds;
    /**
     * The dust bin and car sets share the metal set's step array and differ only in their landing
     * sound.
     */
    public SurfaceSounds dustBinSounds;
    public SurfaceSounds carSounds;

    public SurfaceSounds woodenBoxSounds;

    public SurfaceSounds metalDuctSounds;


    public SurfaceSounds chainClimbSounds;
    public SurfaceSounds chainSwingSounds;

    /**
     * playEvent plays from this set. It starts as concreteSounds and changes through setSurface,
     * or through direct assignment because the field is public.
     */
    public SurfaceSounds current;

    /**
     * The player argument is not read. metal is loaded here, and dustBinMetal and carMetal rely on
     * that because they take metalSounds.stepSounds.
     */
    public FootstepSounds( Player player ){
        loadSurface("concrete");
        loadSurface("metal");
        loadSurface("woodenBox");
        loadSurface("chainClimb");
        loadSurface("chainSwing");
        current = concreteSounds;
    }

    /**
     * Events 1 to 3 all play a step sound, event 4 plays the land sound, and any other event
     * returns false with nothing played. The time and name arguments are not read.
     */
    public boolean playEvent( int event, float time, String name ){
        boolean play = true;
        switch (event) {
        case 1:
        case 2:
        case 3:
            current.playStep();
            break;
        case 4:
            current.playLand();
            break;
        default:
            play = false;
        }
        return play;
    }

    /**
     * surface must be non-null, since equals is called on it. A name that matches no branch leaves
     * current unchanged. Names must match loadSurface's spelling; for example, "dustBinMetal"
     * selects dustBinSounds.
     */
    public void setSurface( String surface ){
        if(surface.equals("concrete")){
            current = concreteSounds;
        }else if(surface.equals("metal")){
            current = metalSounds;
        }else if(surface.equals("grass")){
            current = grassSounds;
        }else if(surface.equals("dustBinMetal")){
            current = dustBinSounds;
        }else if(surface.equals("carMetal")){
            current = carSounds;
        }else if(surface.equals("woodenBox")){
            current = woodenBoxSounds;
        }else if(surface.equals("chainClimb")){
            current = chainClimbSounds;
        }else if(surface.equals("chainSwing")){
            current = chainSwingSounds;
        }else if(surface.equals("metalDuct")){
            current = metalDuctSounds;
        }
    }

    /**
     * Builds the set for a known surface name only while its field is still null, loading each
     * sound at once through Sound.create(...).load(). An unknown name does nothing. Each set gets
     * a step array and a separately assigned land sound.
     */
    public void loadSurface( String surface ){
        if(surface.equals("concrete")){
            if(concreteSounds == null){
                concreteSounds = new SurfaceSounds();
                concreteSounds.stepSounds = new Sound[]{
                    Sound.create(1.0f,"audio/sound/player/concrete/step_1").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_2").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_3").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_4").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_5").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_6").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_7").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_8").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_9").load(),
                    Sound.create(1.0f,"audio/sound/player/concrete/step_10").load()
                };
                // The land sound reuses the path of the last step clip, but it comes from its own
                // Sound.create call rather than from the array.
                concreteSounds.landSound = Sound.create(1.0f,"audio/sound/player/concrete/step_10").load();
            }
        }else if(surface.equals("metal")){
            if(metalSounds == null){
                metalSounds = new SurfaceSounds();
                metalSounds.stepSounds = new Sound[]{
                    Sound.create(1.0f,"audio/sound/player/metal/step_1").load(),
                    Sound.create(1.0f,"audio/sound/player/metal/step_2").load(),
                    Sound.create(1.0f,"audio/sound/player/metal/step_3").load(),
                    Sound.create(1.0f,"audio/sound/player/metal/step_4").load(),
                    Sound.create(1.0f,"audio/sound/player/metal/step_5").load()
                };
                metalSounds.landSound = Sound.create(1.0f,"audio/sound/player/metal/step_5").load();
            }
        }else if(surface.equals("grass")){
            if(grassSounds == null){
                grassSounds = new SurfaceSounds();
                grassSounds.stepSounds = new Sound[]{
                    Sound.create(1.0f,"audio/sound/player/grass/step_1").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_2").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_3").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_4").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_5").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_6").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_7").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_8").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_9").load(),
                    Sound.create(1.0f,"audio/sound/player/grass/step_10").load()
                };
                // Grass uses its third step clip as the land sound, not its last one.
                grassSounds.landSound = Sound.create(1.0f,"audio/sound/player/grass/step_3").load();
            }
        }else if(surface.equals("dustBinMetal")){
            if(dustBinSounds == null){
                dustBinSounds = new SurfaceSounds();
                // Assigns the metal array object itself, not a copy, so metalSounds must already
                // be loaded or this dereferences a null field.
                dustBinSounds.stepSounds = metalSounds.stepSounds;
                dustBinSounds.landSound = Sound.create(1.0f,"audio/sound/player/dustBinMetal/land").load();
            }
        }else if(surface.equals("carMetal")){
            if(carSounds == null){
                carSounds = new SurfaceSounds();
                carSounds.stepSounds = metalSounds.stepSounds;
                carSounds.landSound = Sound.create(1.0f,"audio/sound/player/carMetal/land").load();
            }
        }else if(surface.equals("woodenBox")){
            if(woodenBoxSounds == null){
                woodenBoxSounds = new SurfaceSounds();
                // The trailing comma in this initializer is legal Java and adds no element, so the
                // array has two entries.
                woodenBoxSounds.stepSounds = new Sound[]{
                    Sound.create(1.0f,"audio/sound/player/woodenBox/step_1").load(),
                    Sound.create(1.0f,"audio/sound/player/woodenBox/step_2").load(),
                };
                woodenBoxSounds.landSound = Sound.create(1.0f,"audio/sound/player/woodenBox/land").load();
            }
        }else if(surface.equals("chainClimb")){
            if(chainClimbSounds == null){
                chainClimbSounds = new SurfaceSounds();
                // One climb clip forms the whole step array, and the grab clip serves as the land
                // sound.
                chainClimbSounds.stepSounds = new Sound[]{
                    Sound.create(1.0f,"audio/sound/player/chainClimb/climb").load(),
                };
                chainClimbSounds.landSound = Sound.create(1.0f,"audio/sound/player/chainClimb/grab").load();
            }
        }else if(surface.equals("chainSwing")){
            if(chainSwingSounds == null){
                chainSwingSounds = new SurfaceSounds();
                chainSwingSounds.stepSounds = new Sound[]{
                    Sound.create(1.0f,"audio/sound/player/chainSwing/swing_1").load(),
                    Sound.create(1.0f,"audio/sound/player/chainSwing/swing_2").load(),
                };
                chainSwingSounds.landSound = Sound.create(1.0f,"audio/sound/player/chainSwing/swing_2").load();
            }
        }else if(surface.equals("metalDuct")){
            if(metalDuctSounds == null){
                metalDuctSounds = new SurfaceSounds();
                metalDuctSounds.stepSounds = new Sound[]{
                    Sound.create(1.0f,"audio/sound/player/metalDuct/step_1").load(),
                    Sound.create(1.0f,"audio/sound/player/metalDuct/step_2").load()
                };
                metalDuctSounds.landSound = Sound.create(1.0f,"audio/sound/player/metalDuct/step_2").load();
            }
        }
    }
}
