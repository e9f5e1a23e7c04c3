/*
 * Sorts a free-text item type into product or service using two fixed catalogs that map category
 * names to their subtype names. isProduct and isService each compare the input whole against the
 * category and subtype names of both catalogs, their own catalog first. Only for unlisted names do
 * they fall back to the keywords "product", "dienst" and "service", and then to a fixed default.
 * The maps are read-only, so the methods share no changing state and can be called in any order.
 * With these catalogs, listed and blank inputs always get opposite answers from the two methods.
 */
package com.daltalix.nativeapp.data

/**
 * As an object, it builds both maps once, on first access, and reuses them on every call.
 */
object Taxonomy {

    /**
     * isProduct and isService look a type up in this catalog by whole name, ignoring case but not
     * surrounding whitespace, before any substring check.
     */
    val services: Map<String, List<String>> = mapOf(
        "Zakelijke dienstverlening" to listOf(
            "Administratie & boekhouding",
            "Belastingadvies",
            "Juridisch advies",
            "HR & recruitment",
            "Marketing & branding",
            "Grafisch ontwerp",
            "Webdesign & development",
            "IT support & systeembeheer",
            "Vertaalservices",
            "Training & coaching"
        ),
        "Bouw, installatie en onderhoud" to listOf(
            "Aannemer / renovatie",
            "Loodgieter",
            "Elektricien",
            "Airco & koeltechniek",
            "Schilderwerk",
            "Tegelzetten",
            "Timmerwerk",
            "Dakwerk",
            "Glas- en kozijnservice",
            "Tuinonderhoud"
        ),
        "Auto en transport" to listOf(
            "Autoreparatie",
            "Auto-elektronica",
            "Bandenservice",
            "Carwash & detailing",
            "Sleepdienst",
            "Koeriersdienst",
            "Verhuisservice",
            "Logistieke ondersteuning"
        ),
        "Gezondheid en welzijn" to listOf(
            "Huisartspraktijk",
            "Fysiotherapie",
            "Tandzorg",
            "Psychologische begeleiding",
            "Dietetiek",
            "Verpleging",
            "Thuiszorg",
            "Wondzorg",
            "Ouderenzorg",
            "Kraamzorg",
            "Schoonheidssalon",
            "Kapsalon / barber",
            "Massage & wellness",
            "Personal training"
        ),
        "Hospitality en events" to listOf(
            "Catering",
            "Event planning",
            "Decoratie & styling",
            "DJ / entertainment",
            "Fotografie",
            "Videografie",
            "Wedding services",
            "Verhuur van eventmateriaal"
        ),
        "Educatie en begeleiding" to listOf(
            "Bijles",
            "Taaltraining",
            "Computerles",
            "Muziekles",
            "Examentraining",
            "Kinderbegeleiding",
            "Huiswerkbegeleiding"
        ),
        "Huis en persoonlijke services" to listOf(
            "Schoonmaakservice",
            "Oppasservice",
            "Ouderenzorg aan huis",
            "Klusjesdienst",
            "Beveiligingsservice",
            "Ongediertebestrijding",
            "Was- en strijkservice"
        ),
        "Creatief en media" to listOf(
            "Contentcreatie",
            "Social media beheer",
            "Copywriting",
            "Branding consultancy",
            "Drukwerkservice",
            "Podcast/video productie"
        ),
        "Toerisme en recreatie" to listOf(
            "Tourgidsen",
            "Reisplanning",
            "Autoverhuur",
            "Boot- en excursiediensten",
            "Avontuur en outdoor activiteiten"
        ),
        "Financieel en verzekering" to listOf(
            "Financieel advies",
            "Verzekeringsadvies",
            "Hypotheekadvies",
            "Kredietbegeleiding"
        )
    )

    /**
     * "Transportdiensten en verhuur" contains "dienst", but being listed here makes it a product.
     * "Sportkleding" appears under two categories; the lookups only test whether it exists.
     */
    val products: Map<String, List<String>> = mapOf(
        "Eten en drinken" to listOf(
            "Brood en bakkerijproducten",
            "Gebak en desserts",
            "Fruit en groenten",
            "Vlees en vis",
            "Zuivel en eieren",
            "Rijst, pasta en granen",
            "Conserven en houdbare producten",
            "Snacks en snoep",
            "Sauzen en kruiden",
            "Dranken",
            "Koffie en thee",
            "Diepvriesproducten"
        ),
        "Gezondheid en verzorging" to listOf(
            "Huidverzorging",
            "Haarverzorging",
            "Mondverzorging",
            "Persoonlijke hygiene",
            "Parfum en geuren",
            "Make-up en cosmetica",
            "Supplementen en vitamines",
            "EHBO en medische hulpmiddelen",
            "Gezondheidsapparaten"
        ),
        "Huishouden en schoonmaak" to listOf(
            "Schoonmaakmiddelen",
            "Wasmiddelen en wasverzorging",
            "Keukenbenodigdheden",
            "Opbergproducten",
            "Wegwerpartikelen",
            "Huishoudelijke apparaten",
            "Badkamerbenodigdheden",
            "Wasmanden en organizers"
        ),
        "Kleding en mode" to listOf(
            "Dameskleding",
            "Herenkleding",
            "Kinderkleding",
            "Babykleding",
            "Sportkleding",
            "Ondergoed en nachtmode",
            "Schoenen",
            "Tassen en accessoires",
            "Horloges",
            "Sieraden"
        ),
        "Elektronica en accessoires" to listOf(
            "Smartphones en tablets",
            "Telefoonaccessoires",
            "Computers en laptops",
            "Printers en scanners",
            "Netwerk en wifi",
            "Audio en koptelefoons",
            "Camera en fotografie",
            "Gaming",
            "TV en beeldschermen",
            "Smart home",
            "Kabels en opladers",
            "Opslagmedia en geheugen"
        ),
        "Huis, wonen en decoratie" to listOf(
            "Huizen",
            "Appartementen",
            "Kavels en grond",
            "Loodsen en magazijnen",
            "Bedrijfspanden en winkels",
            "Kantoren",
            "Commerciele panden",
            "Vakantiehuizen",
            "Meubels",
            "Verlichting",
            "Woondecoratie",
            "Gordijnen en textiel",
            "Bed- en badtextiel",
            "Keuken en tafel",
            "Opbergmeubels",
            "Wanddecoratie",
            "Tuin en balkonartikelen"
        ),
        "Bouwmarkt en gereedschap" to listOf(
            "Handgereedschap",
            "Elektrisch gereedschap",
            "Verf en toebehoren",
            "Sanitairproducten",
            "Elektra-materiaal",
            "Bevestigingsmateriaal",
            "Bouwmaterialen",
            "Dak- en isolatiemateriaal",
            "Tegels en vloeren",
            "Deuren en ramen",
            "Loodgietersmateriaal",
            "Veiligheidsuitrusting",
            "Tuinmachines en gereedschap"
        ),
        "Transport" to listOf(
            "Auto's",
            "Bestelbussen en trucks",
            "Fietsen",
            "Bromfietsen en scooters",
            "Motorfietsen",
            "Boten en waterscooters",
            "Auto-onderdelen",
            "Fiets-onderdelen",
            "Bromfiets- en scooteronderdelen",
            "Motoronderdelen",
            "Banden en velgen",
            "Accu's en batterijen",
            "Motorolie en vloeistoffen",
            "Auto-accessoires",
            "Fietsaccessoires",
            "Helmen en bescherming",
            "Navigatie en dashcams",
            "Car audio",
            "Transportdiensten en verhuur"
        ),
        "Sport en outdoor" to listOf(
            "Fitnessartikelen",
            "Teamsportartikelen",
            "Outdoor en kamperen",
            "Watersport",
            "Fiets- en hardloopartikelen",
            "Yoga en wellness",
            "Sportkleding",
            "Sportvoeding"
        ),
        "Baby, kind en speelgoed" to listOf(
            "Babyverzorging",
            "Babyvoeding en toebehoren",
            "Kinderwagens en autostoelen",
            "Speelgoed",
            "Educatief speelgoed",
            "Buitenspeelgoed",
            "Games en hobbysets",
            "Schoolartikelen",
            "Kinderkamerartikelen",
            "Feestartikelen voor kinderen"
        ),
        "Dierenbenodigdheden" to listOf(
            "Hondenvoer en snacks",
            "Kattenvoer en snacks",
            "Vogel- en knaagdierproducten",
            "Aquarium en vissen",
            "Dierverzorging en hygiene",
            "Verzorgingsproducten voor dieren",
            "Dierenspeelgoed en accessoires",
            "Hokken, manden en benches"
        ),
        "Kantoor en school" to listOf(
            "Papier en printbenodigdheden",
            "Schrijfwaren",
            "Bureau-accessoires",
            "Organisatie en archief",
            "Schoolpakketten",
            "Kantoorapparatuur",
            "Boeken en schriften",
            "Tassen en lunchsets",
            "Meubilair voor kantoor",
            "Whiteboards en presentatiemateriaal"
        ),
        "Feest en cadeau" to listOf(
            "Cadeauartikelen",
            "Bloemen en arrangementen",
            "Feestdecoratie",
            "Verpakkingsmateriaal",
            "Seizoensproducten",
            "Ballonnen en party supplies",
            "Bruiloft en evenement decor",
            "Souvenirs en gift sets",
            "Gepersonaliseerde cadeaus"
        )
    )

    /**
     * Returns false only for a listed service name, or for an unlisted name that contains "dienst"
     * or "service" but not "product"; every other input, including null, counts as a product.
     */
    fun isProduct(itemType: String?): Boolean {
        // Null, empty or whitespace-only input takes the same product default as an unmatched name
        // at the end.
        if (itemType.isNullOrBlank()) return true
        // The lowercased copy feeds only the keyword tests; the whole-name tests compare the
        // original text with ignoreCase.
        val lower = itemType.lowercase()
        // Names are matched whole, so a partial name such as "Fiets" does not match "Fietsen".
        // Product names are checked before service names, which decides any name that appears in
        // both maps. A listed name decides before the substrings below, so "Podcast/video
        // productie" stays a service.
        if (products.keys.any { it.equals(itemType, ignoreCase = true) }) return true
        // flatten joins every subtype list into one list on each call, so a name listed twice,
        // such as "Sportkleding", simply matches at its first place.
        if (products.values.flatten().any { it.equals(itemType, ignoreCase = true) }) return true
        // Category names decide as well, so "Creatief en media" returns false although it contains
        // none of the keywords.
        if (services.keys.any { it.equals(itemType, ignoreCase = true) }) return false
        if (services.values.flatten().any { it.equals(itemType, ignoreCase = true) }) return false
        // This keyword is tested before the service keywords, so an unlisted "Productservice"
        // returns true here.
        if (lower.contains("product")) return true
        // An unlisted "Schoonmaakdienst" reaches this line and returns false.
        if (lower.contains("dienst") || lower.contains("service")) return false
        // An unmatched name without keywords, such as "Bloemist", counts as a product; so does "
        // Catering" with a leading space, because the space stops the whole-name match.
        return true
    }

    /**
     * Returns true only for a listed service name, or for an unlisted name that contains "dienst"
     * or "service", whether or not it also contains "product".
     */
    fun isService(itemType: String?): Boolean {
        // Blank input is not a service, which matches isProduct returning true for it.
        if (itemType.isNullOrBlank()) return false
        // As in isProduct, the lowercased copy is used only by the keyword tests below.
        val lower = itemType.lowercase()
        // Listed names decide first, as in isProduct.
        if (services.keys.any { it.equals(itemType, ignoreCase = true) }) return true
        // Category names count too, so "Auto en transport" returns true.
        if (services.values.flatten().any { it.equals(itemType, ignoreCase = true) }) return true
        if (products.keys.any { it.equals(itemType, ignoreCase = true) }) return false
        // A listed product name overrides the keywords, so "Transportdiensten en verhuur" returns
        // false although it contains "dienst".
        if (products.values.flatten().any { it.equals(itemType, ignoreCase = true) }) return false
        // The keyword order is the reverse of isProduct's, so "Productservice" returns true here
        // while isProduct also returns true for it.
        if (lower.contains("dienst") || lower.contains("service")) return true
        if (lower.contains("product")) return false
        // Unmatched names without keywords default to false; for every input except names
        // containing both "product" and a service keyword, the result is the opposite of
        // isProduct.
        return false
    }
}
